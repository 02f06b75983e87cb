/*
 * Exposes the app's usage SQLite database through a content provider. Each URI path is matched to
 * a code, the code selects a table, a view or a generated join, and insert, delete, update and
 * query run SQL on one shared writable connection. Two counters, one for calls in progress and one
 * for open cursors, decide when that connection closes, so a cursor returned by query keeps the
 * database open until the caller closes it. A nested helper creates the schema, seeds it from
 * bundled settings and regions resources, and drops and rebuilds objects on upgrade. Database
 * triggers, not Java code, turn raw counter updates into daily usage, hourly usage and alert rows.
 */
package com.ixvoza.usagemanger;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.ixvoza.usagemanger.parsers.Country;
import com.ixvoza.usagemanger.parsers.RegionDefault;
import com.ixvoza.usagemanger.parsers.RegionsParser;
import com.ixvoza.usagemanger.parsers.SettingsParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The database handle and its helper are instance fields, but the two counters further down are
 * static, so every instance of this class in the process shares them. The synchronized helper
 * methods below read and change the handle together with those counters.
 */
public class DataProvider extends ContentProvider {

    private static final int VERSION_2 = 45;

    private static final String TAG = "DataProvider";

    private static final String DATABASE_NAME = "usage.db";

    /**
     * Schema version passed to the helper. When the stored version is lower, onUpgrade runs and
     * compares the old value against fixed thresholds such as 73, 71 and 69. Raising this number
     * without adding a matching threshold only repeats the unconditional drops and the
     * createSchema pass.
     */
    private static final int DATABASE_VERSION = 76;

    /**
     * Returns the field below. Nothing in this class assigns that field after its initializer, so
     * the result equals DATABASE_VERSION.
     */
    public int getVersion() {
        return version;
    }

    private int version = DATABASE_VERSION;

    /**
     * Gates only the Log.d tracing of connection and cursor counts. The Log.v lines in insert,
     * delete, query and update are written whatever this flag holds.
     */
    public boolean log = false;

    // raw_usage table name
    private static final String RAW_USAGE_TABLE = "raw_usage";

    // raw_app_usage table name
    private static final String RAW_APP_USAGE_TABLE = "raw_app_usage";

    // applications table name
    private static final String APP_TABLE = "applications";

    // usage table name
    private static final String USAGE_TABLE = "usage";

    // tel_info table name
    private static final String TEL_INFO_TABLE = "current_phone";

    // settings table name
    private static final String SETTINGS_TABLE = "settings";

    // countries info table name
    private static final String COUNTRY_INFO_TABLE = "country_info";

    // type table name
    private static final String CURRENT_TYPE_TABLE = "current_type";

    // landscape settings table name
    private static final String LAND_SETTINGS_TABLE = "landscape_settings";

    // alert history table name
    private static final String ALERTS_TABLE = "alert_history";

    // alert view name
    private static final String ALERT_VIEW = "alert_view";

    // monthly alert view name
    private static final String MONTH_ALERT_VIEW = "month_alert_view";

    // log view name
    private static final String LOG_VIEW = "log_view";

    // report view name
    private static final String REPORT_VIEW = "report";

    // app report view name
    private static final String APP_REPORT_VIEW = "app_report";

    // locations table name
    private static final String LOCATION_TABLE = "location";

    // current location table name
    private static final String CURRENT_LOCATION_TABLE = "current_location";

    // year land report view
    private static final String YEAR_LAND_VIEW = "year_land_report";

    // month land report view
    private static final String MONTH_LAND_VIEW = "months_land_report";

    // week land report view
    private static final String WEEK_LAND_VIEW = "week_land_report";

    // day land report view
    private static final String DAY_LAND_VIEW = "day_land_report";

    // the content:// style URL for our service
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + BuildConfig.CONTENT_AUTHORITY);

    /**
     * The row id field
     */
    public static final String KEY_ID = "_id";

    /**
     * The field in the table for storing the byte count
     */
    public static final String KEY_DATA = "data";

    /**
     * The field in the table for storing the byte count outgoing
     */
    public static final String KEY_RAW_TX = "tx";

    /**
     * The field in the table for storing the byte count incoming
     */
    public static final String KEY_RAW_RX = "rx";

    /**
     * The field for time
     */
    public static final String KEY_TIME = "time";

    /**
     * Network byte count
     */
    public static final String KEY_RAW_STAT = "raw_stat";

    /**
     * The field for the usage type
     */
    public static final String KEY_TYPE = "type";

    /**
     * The field for application
     */
    public static final String KEY_APPLICATION = "application";

    /**
     * Network location
     */
    public static final String KEY_LOCATION = "location";

    /**
     * SIM country
     */
    public static final String KEY_SIM_COUNTRY = "sim_country";

    /**
     * Network country
     */
    public static final String KEY_NETWORK_COUNTRY = "network_country";

    /**
     * Convenience definition for RAW_USAGE_URI
     */
    public static final Uri RAW_USAGE_URI = buildContentUri(RAW_USAGE_TABLE);

    /**
     * Convenience definition for USAGE_URI
     */
    public static final Uri USAGE_URI = buildContentUri(USAGE_TABLE);

    /**
     * Convenience definition for REPORT_URI
     */
    public static final Uri REPORT_URI = buildContentUri(REPORT_VIEW);

    /**
     * Convenience definition for APP_REPORT_URI
     */
    public static final Uri APP_REPORT_URI = buildContentUri(APP_REPORT_VIEW);

    /**
     * Convenience definition for ALERT_VIEW_URI
     */
    public static final Uri ALERT_VIEW_URI = buildContentUri(ALERT_VIEW);

    /**
     * Convenience definition for MONTH_ALERT_VIEW_URI
     */
    public static final Uri MONTH_ALERT_VIEW_URI = buildContentUri(MONTH_ALERT_VIEW);

    /**
     * Convenience definition for LOG_VIEW_URI
     */
    public static final Uri LOG_VIEW_URI = buildContentUri(LOG_VIEW);

    /**
     * Convenience definition for LOCATION_URI
     */
    public static final Uri LOCATION_URI = buildContentUri(LOCATION_TABLE);

    /**
     * Convenience definition for CURRENT_LOCATION_URI
     */
    public static final Uri CURRENT_LOCATION_URI = buildContentUri(CURRENT_LOCATION_TABLE);

    /**
     * Convenience definition for RAW_APP_USAGE_URI
     */
    public static final Uri RAW_APP_USAGE_URI = buildContentUri(RAW_APP_USAGE_TABLE);

    /**
     * Convenience definition for APPLICATIONS_URI
     */
    public static final Uri APPLICATIONS_URI = buildContentUri(APP_TABLE);

    /**
     * Convenience definition for TEL_INFO_URI
     */
    public static final Uri TEL_INFO_URI = buildContentUri(TEL_INFO_TABLE);

    /**
     * Convenience definition for COUNTRY_INFO_URI
     */
    public static final Uri COUNTRY_INFO_URI = buildContentUri(COUNTRY_INFO_TABLE);

    /**
     * Convenience definition for CURRENT_TYPE_URI
     */
    public static final Uri CURRENT_TYPE_URI = buildContentUri(CURRENT_TYPE_TABLE);

    /**
     * Convenience definition for SETTINGS_URI
     */
    public static final Uri SETTINGS_URI = buildContentUri(SETTINGS_TABLE);

    /**
     * Convenience definition for LAND_SETTINGS_URI
     */
    public static final Uri LAND_SETTINGS_URI = buildContentUri(LAND_SETTINGS_TABLE);

    /**
     * Convenience definition for ALERTS_URI
     */
    public static final Uri ALERTS_URI = buildContentUri(ALERTS_TABLE);

    /**
     * Convenience definition for YEAR_LAND_URI
     */
    public static final Uri YEAR_LAND_URI = buildContentUri(YEAR_LAND_VIEW);

    /**
     * Convenience definition for MONTH_LAND_URI
     */
    public static final Uri MONTH_LAND_URI = buildContentUri(MONTH_LAND_VIEW);

    /**
     * Convenience definition for WEEK_LAND_URI
     */
    public static final Uri WEEK_LAND_URI = buildContentUri(WEEK_LAND_VIEW);

    /**
     * Convenience definition for DAY_LAND_URI
     */
    public static final Uri DAY_LAND_URI = buildContentUri(DAY_LAND_VIEW);

    /**
     * Unique Identifier for a RAW_USAGE_URI
     */
    private static final int RAW_USAGE_CODE = 1;

    /**
     * Unique Identifier for a RAW_APP_USAGE_URI
     */
    private static final int RAW_APP_USAGE_CODE = 2;

    /**
     * Unique Identifier for a APPLICATIONS_URI
     */
    private static final int APPLICATIONS_CODE = 3;

    /**
     * Unique Identifier for a USAGE_URI
     */
    private static final int USAGE_CODE = 4;

    /**
     * Unique Identifier for a TEL_INFO_URI
     */
    private static final int TEL_INFO_CODE = 5;

    /**
     * Unique Identifier for a REPORT_URI
     */
    private static final int REPORT_CODE = 6;

    /**
     * Unique Identifier for a APP_REPORT_URI
     */
    private static final int APP_REPORT_CODE = 7;

    /**
     * Unique Identifier for a SETTINGS_URI
     */
    private static final int SETTINGS_CODE = 8;

    /**
     * Unique Identifier for a ALERTS_URI
     */
    private static final int ALERTS_CODE = 9;

    /**
     * Unique Identifier for a LAND_SETTINGS_URI
     */
    private static final int LAND_SETTINGS_CODE = 11;

    /**
     * Unique Identifier for a YEAR_LAND_URI
     */
    private static final int YEAR_LAND_CODE = 12;

    /**
     * Unique Identifier for a MONTH_LAND_URI
     */
    private static final int MONTH_LAND_CODE = 13;

    /**
     * Unique Identifier for a WEEK_LAND_URI
     */
    private static final int WEEK_LAND_CODE = 14;

    /**
     * Unique Identifier for a DAY_LAND_URI
     */
    private static final int DAY_LAND_CODE = 15;

    /**
     * Unique Identifier for a ALERT_VIEW_URI
     */
    private static final int ALERT_VIEW_CODE = 16;

    /**
     * Unique Identifier for a LOG_VIEW_URI
     */
    private static final int LOG_VIEW_CODE = 17;

    /**
     * Unique Identifier for a LOCATION_URI
     */
    private static final int LOCATION__CODE = 18;

    /**
     * Unique Identifier for a CURRENT_TYPE_URI
     */
    private static final int CURRENT_TYPE_CODE = 19;

    /**
     * Unique Identifier for a MONTH_ALERT_VIEW_URI
     */
    private static final int MONTH_ALERT_VIEW_CODE = 20;

    /**
     * Unique Identifier for a COUNTRY_INFO_URI
     */
    private static final int COUNTRY_INFO_CODE = 21;

    /**
     * Unique Identifier for a CURRENT_LOCATION_URI
     */
    private static final int CURRENT_LOCATION__CODE = 22;

    /**
     * Convenience method for building a matchable Uri format
     * 
     * @param lastSegment
     *            Name of the table to use
     */
    private static final Uri buildContentUri(String lastSegment) {
        return BASE_CONTENT_URI.buildUpon().appendPath(lastSegment).build();
    }

    /**
     * Convenience method for building "dir" type MIME
     */
    private static final String buildContentType(String contentSubtype) {
        // Joins the platform's directory cursor base type with a fixed vendor prefix and the given
        // name. getType builds every answer through this method, so no URI here reports a
        // single-item type.
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.vodafone.provider.usage"
                + "." + contentSubtype;
    }

    /**
     * Builds a UriMatcher that maps predefined Uris to their associated CODE
     * 
     * @return
     */
    private static UriMatcher buildUriMatcher() {
        // Paths that were not registered map to NO_MATCH, which getType and getTable turn into
        // UnsupportedOperationException.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Each path is one segment equal to a table or view name under the build's content
        // authority. The same string therefore serves as URI path, matcher key and, in getTable,
        // SQL identifier.
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, RAW_USAGE_TABLE, RAW_USAGE_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, RAW_APP_USAGE_TABLE, RAW_APP_USAGE_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, APP_TABLE, APPLICATIONS_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, USAGE_TABLE, USAGE_CODE);

        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, TEL_INFO_TABLE, TEL_INFO_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, COUNTRY_INFO_TABLE, COUNTRY_INFO_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, CURRENT_TYPE_TABLE, CURRENT_TYPE_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, SETTINGS_TABLE, SETTINGS_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, LAND_SETTINGS_TABLE, LAND_SETTINGS_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, ALERTS_TABLE, ALERTS_CODE);

        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, YEAR_LAND_VIEW, YEAR_LAND_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, MONTH_LAND_VIEW, MONTH_LAND_CODE);
        // The week view is the only pattern with a trailing number, and # accepts digits only.
        // getTable reads that number as today's position in the week. The bare week path without a
        // number does not match.
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, WEEK_LAND_VIEW + "/#", WEEK_LAND_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, DAY_LAND_VIEW, DAY_LAND_CODE);

        // Both report paths resolve to the usage table in getTable. query recognizes these codes
        // and wraps the built SELECT in larger statements.
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, REPORT_VIEW, REPORT_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, APP_REPORT_VIEW, APP_REPORT_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, ALERT_VIEW, ALERT_VIEW_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, MONTH_ALERT_VIEW, MONTH_ALERT_VIEW_CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, LOG_VIEW, LOG_VIEW_CODE);
        
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, LOCATION_TABLE, LOCATION__CODE);
        matcher.addURI(BuildConfig.CONTENT_AUTHORITY, CURRENT_LOCATION_TABLE, CURRENT_LOCATION__CODE);
        
        return matcher;
    }

    /**
     * Uri -> Code lookup utility
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * A handle to our local {@link SQLiteDatabase}
     */
    private SQLiteDatabase usageDB;

    /**
     * A utility class to aid in creating the {@link SQLiteDatabase}
     */
    private PhoneMonitorDBHelper dbHelper;

    /**
     * Resolves the URI to its code and returns the directory MIME type built for it. An unmatched
     * URI throws instead of returning null.
     */
    @Override
    public String getType(Uri uri) {
        // Placeholder only. Every case assigns type and the default branch throws, so the empty
        // string is never returned.
        String type = "";
        switch (sUriMatcher.match(uri)) {
        case RAW_USAGE_CODE:
            type = buildContentType(RAW_USAGE_TABLE);
            break;

        case RAW_APP_USAGE_CODE:
            type = buildContentType(RAW_APP_USAGE_TABLE);
            break;

        case APPLICATIONS_CODE:
            type = buildContentType(APP_TABLE);
            break;

        case USAGE_CODE:
            type = buildContentType(USAGE_TABLE);
            break;

        case TEL_INFO_CODE:
            type = buildContentType(TEL_INFO_TABLE);
            break;

        case SETTINGS_CODE:
            type = buildContentType(SETTINGS_TABLE);
            break;

        case LAND_SETTINGS_CODE:
            type = buildContentType(LAND_SETTINGS_TABLE);
            break;

        case ALERTS_CODE:
            type = buildContentType(ALERTS_TABLE);
            break;

        case YEAR_LAND_CODE:
            type = buildContentType(YEAR_LAND_VIEW);
            break;

        case MONTH_LAND_CODE:
            type = buildContentType(MONTH_LAND_VIEW);
            break;

        case WEEK_LAND_CODE:
            type = buildContentType(WEEK_LAND_VIEW);
            break;

        case DAY_LAND_CODE:
            type = buildContentType(DAY_LAND_VIEW);
            break;

        // The two report codes and the two alert view codes all report the usage table's subtype
        // rather than a name of their own.
        case REPORT_CODE:
            type = buildContentType(USAGE_TABLE);
            break;

        case APP_REPORT_CODE:
            type = buildContentType(USAGE_TABLE);
            break;

        case ALERT_VIEW_CODE:
            type = buildContentType(USAGE_TABLE);
            break;

        case MONTH_ALERT_VIEW_CODE:
            type = buildContentType(USAGE_TABLE);
            break;

        case LOG_VIEW_CODE:
            type = buildContentType(LOG_VIEW);
            break;
            
        case LOCATION__CODE:
            type = buildContentType(LOCATION_TABLE);
            break;
            
        case CURRENT_TYPE_CODE:
            type = buildContentType(CURRENT_TYPE_TABLE);
            break;
            
        case COUNTRY_INFO_CODE:
            type = buildContentType(COUNTRY_INFO_TABLE);
            break;
            
        case CURRENT_LOCATION__CODE:
            type = buildContentType(CURRENT_LOCATION_TABLE);
            break;

        default:
            throw new UnsupportedOperationException("Unknown getType uri: "
                    + uri);
        }
        return type;
    }

    /**
     * Maps a URI to the FROM clause used by insert, delete, update and query. For tables and views
     * this is just the name. For the four landscape views it is generated SQL: landscape_settings
     * followed by one LEFT OUTER JOIN per period slot. Each slot is a subquery aliased usageN that
     * yields that slot's summed usage, and in the year, month and week layouts also an alert
     * count. Placeholders left in that text, such as <bill_shift>, are filled in by query before
     * it runs.
     */
    private String getTable(Uri uri) {
        String table = "";
        switch (sUriMatcher.match(uri)) {
        case RAW_USAGE_CODE:
            table = RAW_USAGE_TABLE;
            break;

        case RAW_APP_USAGE_CODE:
            table = RAW_APP_USAGE_TABLE;
            break;

        case APPLICATIONS_CODE:
            table = APP_TABLE;
            break;

        case USAGE_CODE:
            table = USAGE_TABLE;
            break;

        case TEL_INFO_CODE:
            table = TEL_INFO_TABLE;
            break;

        case SETTINGS_CODE:
            table = SETTINGS_TABLE;
            break;

        case LAND_SETTINGS_CODE:
            table = LAND_SETTINGS_TABLE;
            break;

        case ALERTS_CODE:
            table = ALERTS_TABLE;
            break;

        // Year layout with twelve slots, one per calendar month. Offsets are taken from the month
        // in which the current billing period started, not from today's month.
        case YEAR_LAND_CODE: {
            Date newDateFrom = new Date();
            // Utils.getStartOfPeriod returns the start of the billing period that contains now.
            // Its month anchors the month offsets computed below.
            Date dateFrom = Utils.getStartOfPeriod(newDateFrom, getContext());
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dateFrom);
            // Calendar.MONTH is zero-based, so January is 0 and December is 11. This matches the
            // loop index i.
            int currentMonth = cal.get(Calendar.MONTH);

            // Each slot subquery aggregates usage matched against landscape_settings by location
            // and by the first letter of type, so it returns exactly one row. Joining it therefore
            // adds columns without multiplying the outer landscape_settings rows.
            table = LAND_SETTINGS_TABLE + " ";
            // Index i is the calendar month, with 0 for January. The alias written below is
            // usage(i+1), so usage1 always holds January and usage12 December.
            for (int i = 0; i <= 11; i++) {
                // Usage dates and the target month are both moved back by <bill_shift> days and
                // compared only by strftime('%m'), so the month number is matched but not the
                // year. Usage rows older than seven months are removed by the update_usage
                // trigger. The alert part counts monthly alerts (monthly = 1) whose month_start
                // falls in that month, for the location of a landscape row whose type starts with
                // M.
                table += " LEFT OUTER JOIN (SELECT * from (       SELECT sum(usage.data) as sum from usage,landscape_settings  where        usage.\"application\" = 'Total' and strftime('%m', usage.time, '-<bill_shift> days')= "
                        + "strftime('%m', date('now','localtime','<shift> months', '-<bill_shift> days')) and        substr(usage.\"type\",1,1) = landscape_settings.type and usage.loc = landscape_settings.loc) "
                        + "\t\tLEFT OUTER JOIN (\t\t\t\tSELECT count(time) as alerts from alert_history,landscape_settings on                strftime('%m', alert_history.month_start)= "
                        + "strftime('%m', date('now','localtime','<shift> months', '-<bill_shift> days')) and "
                        + "\t\t\t\talert_history.loc =  landscape_settings.loc and "
                        + "\t\t\t\talert_history.monthly = 1 and "
                        + "\t\t\t\tsubstr(landscape_settings.\"type\",1,1) = 'M')"
                        + "\t) as usage" + String.valueOf(i + 1);
                // Fills <shift> with i - currentMonth months and prefixes + when that value is
                // zero or positive. Example: with currentMonth 4, i=1 gives '-3 months', i=4 gives
                // '+0 months' and i=6 gives '+2 months'. The replace scans the whole accumulated
                // string, but earlier slots were substituted on earlier passes, so only the two
                // placeholders of the newly appended slot change.
                table = table.replaceAll("<shift>", String
                        .valueOf(((i < currentMonth) ? ""
                                : "+")+String.valueOf(i - currentMonth)));
            }
        }
            break;

        // Month layout with 31 day slots counted from the start of the billing period. usageN
        // covers day N of the period, whatever the period's real length is.
        case MONTH_LAND_CODE: {
            Date newDateFrom = new Date();
            Date dateFrom = Utils.getStartOfPeriod(newDateFrom,
                    getContext());
            // Days elapsed since the period start, plus one, give today's 1-based position in the
            // period. Example: if getDateDiff returns 9, currentDay is 10.
            int currentDay = (int) Utils.getDateDiff(newDateFrom, dateFrom,
                    Calendar.DATE) + 1;
            // Fixed at 31, so the layout always has the same set of columns. In a shorter period
            // the last slots get dates beyond the period's end.
            int daysCount = 31;

            table = LAND_SETTINGS_TABLE + " ";
            for (int i = 1; i <= daysCount; i++) {
                // A daily slot holds the Total usage for the exact date at its offset. It also
                // holds the count of daily alerts (monthly = 0) on that date for the location of a
                // landscape row with type M.
                table += " LEFT OUTER JOIN (SELECT * from ("
                        + "\t\tSELECT sum(usage.data) as sum  from usage,landscape_settings  where "
                        + "\t\tusage.\"application\" = 'Total' and usage.time= date('now','localtime','<shift>  days') and "
                        + "\t\tsubstr(usage.\"type\",1,1) = landscape_settings.type and usage.loc = landscape_settings.loc)"
                        + "\t\tLEFT OUTER JOIN ("
                        + "\t\t\t\tSELECT count(time) as alerts from alert_history,landscape_settings on "
                        + "\t\t\t\talert_history.time = date('now','localtime','<shift> days') and "
                        + "\t\t\t\talert_history.monthly = 0 and "
                        + "\t\t\t\talert_history.loc =  landscape_settings.loc and "
                        + "\t\t\t\tsubstr(landscape_settings.\"type\",1,1) = 'M')"
                        + "\t) as usage" + String.valueOf(i);
                // The offset is i - currentDay days. With currentDay 10, usage1 gets '-9 days',
                // usage10 gets '+0 days' (today) and usage31 gets '+21 days'. As in the year
                // branch, only the newly appended slot still contains <shift> when the replace
                // runs.
                table = table.replaceAll("<shift>", String
                        .valueOf(((-currentDay + i < 0) ? ""
                                : "+")+String.valueOf(-currentDay + i)));
            }
        }
            break;

        // Week layout with seven day slots, usage1 to usage7, placed around a day index that the
        // caller supplies as the last path segment.
        case WEEK_LAND_CODE: {
            // The # pattern admits only digits, so the segment is a non-negative number. A value
            // beyond int range still makes parseInt throw NumberFormatException.
            int currentDay = Integer.parseInt(uri.getLastPathSegment());

            table = LAND_SETTINGS_TABLE + " ";
            for (int i = 0; i < 7; i++) {
                table += " LEFT OUTER JOIN (SELECT * from ("
                        + "\t\tSELECT sum(usage.data) as sum  from usage,landscape_settings  where "
                        + "\t\tusage.\"application\" = 'Total' and usage.time= date('now','localtime','<shift>  days') and "
                        + "\t\tsubstr(usage.\"type\",1,1) = landscape_settings.type and usage.loc = landscape_settings.loc)"
                        + "\t\tLEFT OUTER JOIN ("
                        + "\t\t\t\tSELECT count(time) as alerts from alert_history,landscape_settings on "
                        + "\t\t\t\talert_history.time = date('now','localtime','<shift> days') and "
                        + "\t\t\t\talert_history.monthly = 0 and "
                        + "\t\t\t\talert_history.loc =  landscape_settings.loc and "
                        + "\t\t\t\tsubstr(landscape_settings.\"type\",1,1) = 'M')"
                        + "\t) as usage" + String.valueOf(i + 1);
                // The offset is i - currentDay days. With segment 3, usage1 gets '-3 days', usage4
                // gets '+0 days' (today) and usage7 gets '+3 days'. A literal replace gives the
                // same result as replaceAll here, because neither the placeholder nor the offset
                // contains regex or replacement metacharacters.
                table = table.replace("<shift>", String
                        .valueOf(((-currentDay + i < 0) ? ""
                                : "+") + String.valueOf(-currentDay + i)));
            }
        }
            break;

        // Day layout with 24 hourly slots read from day_usage for today only, without alert
        // counts. Unlike the other layouts, the aliases start at usage0, so usageN is hour N.
        case DAY_LAND_CODE: {
            table = LAND_SETTINGS_TABLE + " ";
            for (int i = 0; i < 24; i++) {
                table += " LEFT OUTER JOIN (SELECT sum(day_usage.data) as sum "
                        + "from day_usage,landscape_settings  where "
                        + "day_usage.day = date('now','localtime') and "
                        + "day_usage.hour= <shift> and "
                        + "substr(day_usage.\"type\",1,1) = landscape_settings.type and "
                        + "day_usage.loc = landscape_settings.loc) "
                        + "as usage" + String.valueOf(i);
                // Hour slots are the integers 0 to 23. day_usage.hour is written from
                // strftime('%H'), for example '09', and the column's INTEGER affinity stores that
                // as 9, which is the form this comparison expects.
                table = table.replace("<shift>", String.valueOf(i));
            }

        }
            break;

        // Both report codes read the usage table. query builds the per-location or per-application
        // statement around it.
        case REPORT_CODE:
            table = USAGE_TABLE;
            break;

        case APP_REPORT_CODE:
            table = USAGE_TABLE;
            break;

        case ALERT_VIEW_CODE:
            table = ALERT_VIEW;
            break;

        case MONTH_ALERT_VIEW_CODE:
            table = MONTH_ALERT_VIEW;
            break;
            
        case LOG_VIEW_CODE:
            table = LOG_VIEW;
            break;
            
        case LOCATION__CODE:
            table = LOCATION_TABLE;
            break;

        case CURRENT_TYPE_CODE:
            table = CURRENT_TYPE_TABLE;
            break;
            
        case COUNTRY_INFO_CODE:
            table = COUNTRY_INFO_TABLE;
            break;
            
        case CURRENT_LOCATION__CODE:
            table = CURRENT_LOCATION_TABLE;
            break;

        default:
            throw new UnsupportedOperationException("Unknown query uri: "
                    + uri);
        }
        return table;
    }

    /**
     * Inserts one row into the mapped table and returns the URI with the new row id appended. The
     * connection is opened before the insert and released after it, so a lone insert with no open
     * cursor closes the database again.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.v(TAG, "insert into URI: " + uri + "\nValues : "
                + values.toString());
        getOrOpenConnection(uri);
        // insertOrThrow raises SQLException on failure instead of returning -1. Tables declared
        // with UNIQUE ... ON CONFLICT REPLACE, such as location or settings, replace the existing
        // row with the same key instead of failing.
        long rowId = usageDB.insertOrThrow(getTable(uri), null, values);
        
        Log.v(TAG, "insertOrThrow return: " + rowId);
        // Removes this call from sCounter. The database closes only if this was the last call in
        // progress and no query cursor is still open.
        closeConnectionIfNotUsed(sCounter, uri, false);
        // Append the new row's ID to the base URI
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Deletes matching rows from the mapped table and returns how many were removed; a null
     * selection removes every row. Deleting from settings fires the default_settings trigger,
     * which inserts each deleted location's row again from def_settings by zone. A delete on the
     * settings URI therefore acts as a reset to defaults.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = 0;
        Log.v(TAG, "delete from URI: " + uri + "\nselection : "
                + selection + "\nselectionArgs : " + selectionArgs);
        getOrOpenConnection(uri);
        ret = usageDB.delete(getTable(uri), selection, selectionArgs);
        Log.v(TAG, "delete return: " + ret);
        closeConnectionIfNotUsed(sCounter, uri, false);
        return ret;
    }

    /**
     * Builds and runs one SQL statement for the URI. Most URIs get a plain SELECT over getTable.
     * The two report codes combine several SELECTs into one statement. Every URI except settings
     * then has its template placeholders replaced. The returned cursor keeps the shared database
     * open until it is closed.
     */
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection,
            String[] selectionArgs, String sortOrder) {
        Log.v(TAG, "query  URI: " + uri + "\nprojection : "
                + projectionIn + "\nselection : " + selection
                + "\nselectionArgs : " + selectionArgs);
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

        // For the landscape codes this sets the whole generated join as the FROM clause.
        sqlBuilder.setTables(getTable(uri));

        /** Function add a projection group by */
        String pAdd = null;

        /** Function add a projection limit */
        String pLimit = null;
        // pAdd becomes the GROUP BY clause: by mobile/wifi letter and location for the location
        // report, by application for the application report. The caller's projection must
        // therefore define the mw alias and the loc and sum columns that these statements refer
        // to.
        if (sUriMatcher.match(uri) == REPORT_CODE) {
            pAdd = "mw,loc";
        }
        if (sUriMatcher.match(uri) == APP_REPORT_CODE) {
            pAdd = "application";
        }

        // Joins each settings row with its location so the zone comes back with it. This URI also
        // skips the placeholder replacement below.
        if (sUriMatcher.match(uri) == SETTINGS_CODE) {
            sqlBuilder
                    .setTables(getTable(uri)
                            + " LEFT OUTER JOIN location ON settings.loc = location.loc ");
        }
        String queryString;
        // Arguments bind once per ? in the final SQL. The composed report statements repeat the
        // caller's selection, so their arguments are repeated to match.
        String[] queryArgs = selectionArgs;
        // The location report applies the caller's selection twice, once limited to mobile rows
        // (mw 'M') and once to wifi rows (mw 'W'). The selection is joined as text with ' and ',
        // so it must be non-empty, and each of its ? placeholders appears twice in the final SQL.
        if (sUriMatcher.match(uri) == REPORT_CODE) {
            // Example: arguments [a, b] become [a, b, a, b], in the same order as the mobile and
            // wifi subqueries.
            queryArgs = repeatArgs(selectionArgs, 2);
            String queryStringMob = sqlBuilder.buildQuery(projectionIn,
                    selection + " and \"mw\" = 'M'", selectionArgs, pAdd,
                    null, sortOrder, pLimit);
            String queryStringWifi = sqlBuilder.buildQuery(projectionIn,
                    selection + " and \"mw\" = 'W'", selectionArgs, pAdd,
                    null, sortOrder, pLimit);

            // Returns one row per location that has a settings row. Each row holds the mobile and
            // wifi sums from the two subqueries (null where a location has no usage), the
            // location's daily and monthly thresholds, and the mobile subquery's other columns.
            // Rows are ordered by the location's zone.
            queryString = "select location.loc as location, usage1._id, usage1.'sum' as 'sumMobile',usage2.'sum' as 'sumWifi' ,settings.threshold,settings.mounth_threshold, usage1.* "
                    + "from  settings, location LEFT OUTER JOIN ( "
                    + queryStringMob
                    + ") as usage1 on location.loc = usage1.loc "
                    + "LEFT OUTER JOIN ( "
                    + queryStringWifi
                    + ") as usage2 on  location.loc = usage2.loc "
                    + " WHERE settings.loc = location.loc "
                    + "group by location.loc order by location.\"zone\";";

        } else if (sUriMatcher.match(uri) == APP_REPORT_CODE) {
            // In the application report the grouped query appears twice, inside the Total
            // correction and in the UNION, and the ungrouped subquery appears once. The arguments
            // are therefore repeated three times.
            queryArgs = repeatArgs(selectionArgs, 3);
            String queryStringT = sqlBuilder.buildQuery(projectionIn,
                    selection, selectionArgs, pAdd, null, sortOrder,
                    pLimit);

            String subquery = "";
            // Uses the same selection without grouping or ordering. It supplies the rows that the
            // UNION places beside the per-application rows.
            subquery = sqlBuilder
                    .buildQuery(projectionIn, selection, selectionArgs,
                            null, null, null, null);
            // Changes the exact text "srt" != 1 into "srt" = 1 in this copy only. If the caller's
            // selection does not contain that exact text, both copies keep the same filter.
            subquery = subquery.replace("\"srt\" != 1", "\"srt\" = 1");
            // A row named Total gets as its sort key its own sum minus the sum of all grouped
            // rows; every other row sorts by its own sum, highest first. Rows with a sum below
            // 0.01*1024*1024 = 10485.76 are dropped. Example: a Total of 500 against grouped rows
            // summing to 450 gets an orderBy of 50.
            String queryApp = "select apps.*, CASE WHEN apps.application = 'Total' THEN "
                    +
                    " apps.sum - (select sum(sum) from (" +
                    " " + queryStringT + "" +
                    ")) ELSE apps.sum END as orderBy from ( "
                    +
                    "" + subquery + "" +
                    "UNION " + queryStringT
                    + ") as apps where sum >= 0.01*1024*1024 ORDER BY orderBy desc";
            queryString = queryApp;

        } else {
            // Every other URI: one SELECT over getTable with the caller's arguments, without GROUP
            // BY because pAdd is null for these codes.
            queryString = sqlBuilder.buildQuery(projectionIn, selection,
                    selectionArgs, pAdd, null, sortOrder, pLimit);
        }
        // Settings queries skip this step. For all other URIs, placeholders coming from getTable
        // or from the caller's projection and selection are replaced as text before the SQL runs.
        if (sUriMatcher.match(uri) != SETTINGS_CODE) {
            // <bill_shift> is a day count from Utils.getBillShift. The year layout subtracts it
            // from dates so that billing months line up with month numbers.
            queryString = queryString.replace("<bill_shift>",
                    String.valueOf(Utils.getBillShift(getContext())));

            Date newDateFrom = new Date();
            Date dateFrom = Utils.getStartOfPeriod(newDateFrom,
                    getContext());
            int daysCount = Utils.getDaysOfPeriod(getContext());
            int currentDay = (int) Utils.getDateDiff(newDateFrom, dateFrom,
                    Calendar.DATE) + 1;
            // Example: on day 10 of a 30-day period, currentDay is 10, <daysFromPeriod> becomes 9
            // and <daysLeftPeriod> becomes 20.
            int daysLeft = daysCount - currentDay;
            queryString = queryString.replaceAll("<daysFromPeriod>",
                    String.valueOf(currentDay - 1));
            queryString = queryString.replaceAll("<daysLeftPeriod>",
                    String.valueOf(daysLeft));
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dateFrom);
            // <Y> is the year in which the current billing period started. It can differ from
            // today's year when the period began in the previous December.
            queryString = queryString.replace("<Y>",
                    String.valueOf(cal.get(Calendar.YEAR)));
        }

        getOrOpenConnection(uri);

        // rawQuery uses the database's default factory, LeaklessCursorFactory. The cursor is
        // therefore counted in sCursorCounter from here until it is closed.
        Cursor cs = usageDB.rawQuery(queryString, queryArgs);

        // Observers registered on this URI are told when a matching notifyChange is issued, so a
        // screen showing the cursor can query again.
        cs.setNotificationUri(getContext().getContentResolver(), uri);

        // Only lowers the call count and never closes, because the cursor just created still reads
        // from the database. The close happens later in LeaklessCursor.close, once no cursor and
        // no call remain.
        decreaseConnectionCounter(uri);
        // getCount runs the query to count rows, and the dump below reads every row. Both log
        // lines therefore cost a full pass over the result on each call.
        Log.v(TAG, "cursor with results: " + cs.getCount());
        Log.v(TAG, "dumpCursorToString : \n" + DatabaseUtils.dumpCursorToString(cs));
        return cs;
    }

    /**
     * Joins `times` copies of args in order. Null stays null, so a statement without arguments
     * still gets none, and an empty array gives an empty array. Example: [a, b] with times 3 gives
     * [a, b, a, b, a, b].
     */
    private static String[] repeatArgs(String[] args, int times) {
        if (args == null) {
            return null;
        }
        String[] ret = new String[args.length * times];
        for (int i = 0; i < times; i++) {
            System.arraycopy(args, 0, ret, i * args.length, args.length);
        }
        return ret;
    }

    /**
     * Opens the database when the provider starts, which makes the helper create or upgrade the
     * schema. It then drops the call count without closing, so the connection stays open until a
     * later release finds both counters at zero. Returns false only when no database handle was
     * obtained.
     */
    @Override
    public boolean onCreate() {
        getOrOpenConnection(null);
        decreaseConnectionCounter(null);
        return (usageDB != null);
    }

    /**
     * Counts LeaklessCursors that have been created and not yet closed. The cursor factory raises
     * it; the first close of each cursor lowers it.
     */
    private static AtomicInteger sCursorCounter = new AtomicInteger(0);
    /**
     * Counts provider calls that have opened the connection and not yet released it. Like
     * sCursorCounter it is static and spans every instance, while usageDB belongs to a single
     * instance.
     */
    private static AtomicInteger sCounter = new AtomicInteger(0);

    /**
     * Registers a call and opens the database on demand. When usageDB is null, a new helper is
     * built with the leak-tracking cursor factory. The uri is used only in the debug log.
     */
    private synchronized void getOrOpenConnection(Uri uri) {
        int num = sCounter.incrementAndGet();
        if (log) Log.d(TAG, "Open database: " + num+" "+(uri!=null?uri.toString():"null"));
        if (usageDB == null) {
            Context context = getContext();
            dbHelper = new PhoneMonitorDBHelper(context, DATABASE_NAME,
                    new LeaklessCursorFactory(), DATABASE_VERSION);
            // getWritableDatabase runs the helper's onCreate on a new database and onUpgrade when
            // the stored version is below DATABASE_VERSION, all inside this synchronized call.
            usageDB = dbHelper.getWritableDatabase();
        }
    }

    /**
     * A plain SQLiteCursor that reports its own close to the provider, so the shared database can
     * close once nothing reads from it. As an inner class, each cursor is bound to the provider
     * instance whose factory created it.
     */
    public class LeaklessCursor extends SQLiteCursor {
        public LeaklessCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
                String editTable, SQLiteQuery query) {
            super(db, driver, editTable, query);

        }

        @Override
        public void close() {
            // Read before super.close, so a second close on the same cursor does not lower
            // sCursorCounter again.
            boolean isClosed = isClosed();
            super.close();
            // With isCursor true, the database closes only when this was the last open cursor and
            // no call is in progress.
            if (!isClosed) closeConnectionIfNotUsed(sCursorCounter, null, true);
        }
    }

    /**
     * Set as the database's default factory, so every cursor from usageDB, including the one
     * returned by query, is a LeaklessCursor and is counted here when it is created.
     */
    public class LeaklessCursorFactory implements SQLiteDatabase.CursorFactory {
        @Override
        public Cursor newCursor(SQLiteDatabase db,
                SQLiteCursorDriver masterQuery, String editTable,
                SQLiteQuery query) {
            int num = sCursorCounter.incrementAndGet();
            if (log) Log.d(TAG, "Opening cursor: " + num);
            return new LeaklessCursor(db, masterQuery, editTable, query);
        }
    }

    /**
     * Shared release step for both counters. getAndDecrement returns the value before the
     * decrement, so num == 1 means this counter has just reached zero; the database then closes
     * only if the other counter is also zero. Example: with two calls in progress sCounter is 2.
     * The first release sees 2 and keeps the connection; the second sees 1 and closes it if
     * sCursorCounter is 0.
     */
    private synchronized void closeConnectionIfNotUsed(AtomicInteger type,
            Uri uri, boolean isCursor) {
        int num = type.getAndDecrement();
        boolean close = false;
        if (isCursor) {
            if (log) Log.d(TAG, "Closing cursor: " + num);
            if (num == 1 && usageDB != null && sCounter.get() == 0) {
                close = true;
            }
        } else {
            if (log) Log.d(TAG, "Closing database: " + num+" "+(uri!=null?uri.toString():"null"));
            if (num == 1 && usageDB != null && sCursorCounter.get() == 0) {
                close = true;
            }
        }

        if (close) {
            if (log) Log.d(TAG, "Closing database: closing");
            // usageDB is set to null after closing, so the next getOrOpenConnection builds a new
            // helper and reopens the database.
            usageDB.close();
            usageDB = null;
        }
    }

    /**
     * Releases a call without the close check. It is used where the connection must outlive the
     * call: in query, because the cursor still reads from it, and in onCreate, so the database
     * stays open after startup.
     */
    private synchronized void decreaseConnectionCounter(Uri uri) {
        sCounter.decrementAndGet();
    }

    /**
     * Updates rows in the mapped table and returns how many changed. Unlike insert, delete and
     * query, this method is synchronized on the provider. Writing sim_country to the phone-info
     * URI first reseeds the location and settings defaults for that country's region.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int ret = 0;
        getOrOpenConnection(uri);
        Log.v(TAG, "update in URI: " + uri + "\nvalues : "
                + values + "\nselection : " + selection
                + "\nselectionArgs : " + selectionArgs);
        
        if (sUriMatcher.match(uri) == TEL_INFO_CODE
                && values != null && values.containsKey(KEY_SIM_COUNTRY)) {
            Cursor cursor = null;
            try {
                String simCountry = values.getAsString(KEY_SIM_COUNTRY);
                // Looks up the region through the content resolver, which re-enters this
                // provider's query on the same thread. The nested synchronized calls lock the same
                // instance, and Java monitors are re-entrant, so the thread carries on. The value
                // is escaped as an SQL string; a null value becomes the text null.
                cursor = saveQuery(getContext(), COUNTRY_INFO_URI,
                        new String[] { "region,country" }, "iso = "
                                + DatabaseUtils.sqlEscapeString(String.valueOf(simCountry)), null,
                        null);
                // Only the first matching country row is used. Its region name chooses the
                // settings file in getSettings.
                if (cursor != null && cursor.moveToFirst()) {
                    String region = cursor.getString(cursor
                            .getColumnIndex("region"));
                    cursor.close();
                    // Runs the seeding again with this region. Because settings has UNIQUE(loc) ON
                    // CONFLICT REPLACE, each location's settings row is replaced by the region's
                    // defaults.
                    dbHelper.setInitialData(usageDB, region);
                } else if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception ex) {
                // Any failure in the lookup or the reseeding is printed, and the update below
                // still runs.
                ex.printStackTrace();
            }

        }
        // An update that changes threshold or repeatEvery on settings fires the update_settings
        // triggers, which mark that location's alerts as no longer current.
        ret = usageDB.update(getTable(uri), values, selection, selectionArgs);

        closeConnectionIfNotUsed(sCounter, uri, false);
        Log.v(TAG, "update return: " + ret);
        // Returns the number of rows updated.
        return ret;
    }

    /**
     * Sends the operations through the content resolver to this authority and returns their
     * results, or null if the batch throws. This class does not override applyBatch, so
     * ContentProvider's default handling applies the operations in order.
     */
    public static ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations, Context context) {
        Log.v(TAG, "applyBatch with operations: " + operations.toString());
        ContentProviderResult[] ret = null;
        try {
            ret = context.getContentResolver().applyBatch(
                    BuildConfig.CONTENT_AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Queries the content resolver, returning null instead of throwing
     */
    public static Cursor saveQuery(Context context, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Null also comes back when the resolver itself returns null, so callers must check either
        // way. The caller owns a non-null cursor and must close it; until then sCursorCounter
        // stays above zero and the database stays open.
        Cursor ret = null;
        try {
            ret = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, sortOrder);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Notifies a change, ignoring any exception
     */
    public static void notifyChangeSave(Context context, Uri uri,
            ContentObserver observer) {
        try {
            context.getContentResolver().notifyChange(uri, observer);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up a raw resource id by name. Hyphens become underscores because resource names cannot
     * contain them, so "x-y" becomes "x_y". Returns 0 when no such resource exists.
     */
    private static int getRawResourcesId(Context context, String name) {
        String resName = name.replace("-", "_");
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(resName, "raw",
                packageName);
    }

    /**
     * Parses the settings file of the given region, or the default settings
     * when the region is null or has no settings file
     */
    public static SettingsParser getSettings(Context context, String region) {
        // Starts from the bundled default file. Only a region found in the regions resource whose
        // settings file exists as a resource replaces it.
        SettingsParser settingsParser = new SettingsParser();
        int settingsId = R.raw.defaultsettings;
        if (region != null) {
            InputStream regionsSource = context.getResources()
                    .openRawResource(R.raw.regions);
            RegionsParser regionsParser = new RegionsParser();
            // The regions resource is parsed in full on every call. fillCountryInfoTable parses
            // the same resource separately.
            regionsParser.parseRegions(regionsSource);
            try {
                regionsSource.close();
            } catch (IOException e) {
            }
            int groupsCount = regionsParser.getItemCount();
            for (int j = 0; j < groupsCount; j++) {
                // Region names match case-insensitively and the first match wins. The loop stops
                // there even when that region's file has no resource, so the default is kept.
                if (region.equalsIgnoreCase(regionsParser.getRegionName(j))) {
                    String fileName = regionsParser.getRegionSettingsFileName(j);
                    // The file name is lower-cased before lookup because raw resource names are
                    // lower case, while the regions file may use capitals.
                    int rawId = getRawResourcesId(context, fileName.toLowerCase());
                    if (rawId != 0) {
                        settingsId = rawId;
                    }
                    break;
                }
            }
        }
        InputStream settingsSource = context.getResources().openRawResource(
                settingsId);
        // The returned parser supplies the region defaults, the threshold flag and the billing
        // start day used by setDefaultSettings.
        settingsParser.parseSettings(settingsSource);
        if (settingsSource != null) {
            try {
                settingsSource.close();
            } catch (IOException e) {
            }
        }
        return settingsParser;
    }

    /**
     * Creates, seeds and migrates the database. The provider builds a new helper each time it
     * reopens the connection, and update calls setInitialData on it directly to reseed after a SIM
     * country change.
     */
    private static class PhoneMonitorDBHelper extends SQLiteOpenHelper {
        /**
         * Kept so setDefaultSettings and fillCountryInfoTable can read resources. Those methods
         * run from onCreate, onUpgrade and update.
         */
        Context context;

        /**
         * Constructor creates a new PhoneMonitorDBHelper object
         * 
         * @param context
         *            The context for the DatabaseHelper
         * @param name
         *            The name of our database
         * @param factory
         *            The factory class used to create cursor objects
         * @param version
         *            The version of the database
         */
        public PhoneMonitorDBHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            // The factory passed in is the provider's LeaklessCursorFactory, so cursor counting
            // applies to every query on this database.
            super(context, name, factory, version);
            this.context = context;
        }

        /**
         * On first install the order matters: tables first, then seeding from the default settings
         * file (null region), then the country list, whose table createSchema has just created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createSchema(db);
            setInitialData(db, null);
            fillCountryInfoTable(db);
        }

        /**
         * Creates every table, trigger and view with IF NOT EXISTS. It can run on an existing
         * database but never changes an object that already exists, so onUpgrade must drop an
         * object before its new definition can apply. Usage is recorded by triggers: updating
         * raw_usage.raw_stat, or raw_app_usage tx and rx, adds the difference to today's usage row
         * for the current location and type. raw_usage updates also maintain day_usage and write
         * daily and monthly alert rows.
         */
        public void createSchema(SQLiteDatabase db) {
            // Create the table locations
            db.execSQL("CREATE TABLE IF NOT EXISTS \"location\" "
                    + "(\"id\" INTEGER PRIMARY KEY  NOT NULL , loc VARCHAR, \"zone\" INTEGER"
                    + ",UNIQUE (\"loc\") ON CONFLICT REPLACE);");

            // Create the table def_settings with the default settings
            db.execSQL("CREATE TABLE IF NOT EXISTS \"def_settings\" "
                    + "(\"id\" INTEGER PRIMARY KEY  NOT NULL , \"zone\" INTEGER, \"threshold\" INTEGER, \"repeatEvery\" INTEGER, \"maxAlerts\" INTEGER, "
                    + "\"mounth_threshold\" INTEGER, \"mounth_repeatEvery\" INTEGER, \"mounth_maxAlerts\" INTEGER,"
                    + "\"day_slider1_step\" INTEGER, \"day_slider1_count\" INTEGER,"
                    + "\"day_slider2_step\" INTEGER, \"day_slider2_count\" INTEGER,"
                    + "\"mounth_slider1_step\" INTEGER, \"mounth_slider1_count\" INTEGER,"
                    + "\"mounth_slider2_step\" INTEGER, \"mounth_slider2_count\" INTEGER, "
                    + "\"month_start\" INTEGER DEFAULT 1,\"enable_daily\" INTEGER,\"enable_monthly\" INTEGER"
                    + " , UNIQUE (\"zone\") ON CONFLICT REPLACE);");

            // Create the settings table
            String base_paragraph = "CREATE TABLE IF NOT EXISTS \""
                    + SETTINGS_TABLE
                    + "\" (\"_id\" INTEGER PRIMARY KEY  NOT NULL , \"loc\" VARCHAR, "
                    + "\"threshold\" INTEGER, \"repeatEvery\" INTEGER,\"maxAlerts\" INTEGER, "
                    + "\"mounth_threshold\" INTEGER, \"mounth_repeatEvery\" INTEGER, \"mounth_maxAlerts\" INTEGER,"
                    + "\"day_slider1_step\" INTEGER, \"day_slider1_count\" INTEGER,"
                    + "\"day_slider2_step\" INTEGER, \"day_slider2_count\" INTEGER,"
                    + "\"mounth_slider1_step\" INTEGER, \"mounth_slider1_count\" INTEGER,"
                    + "\"mounth_slider2_step\" INTEGER, \"mounth_slider2_count\" INTEGER, "
                    + "\"month_start\" INTEGER DEFAULT 1,\"enable_daily\" INTEGER,\"enable_monthly\" INTEGER"
                    + ", UNIQUE (\"loc\") ON CONFLICT REPLACE);";

            // settings holds one row per location (UNIQUE loc, REPLACE). Thresholds and repeat
            // steps are megabyte counts: update_usage multiplies them by 1024*1024, and after N
            // current alerts the next one needs threshold + N*repeatEvery. Example: threshold 50,
            // repeatEvery 10 and two alerts today need a mobile sum of at least (50 +
            // 2*10)*1048576 = 73400320 bytes. A maxAlerts of -1 removes the cap.
            db.execSQL(base_paragraph);

            // Create the table current_location
            db.execSQL("CREATE TABLE IF NOT EXISTS \"current_location\" "
                    + "(\"id\" INTEGER PRIMARY KEY  NOT NULL , loc VARCHAR, "
                    + "UNIQUE (\"loc\") ON CONFLICT REPLACE,"
                    + "FOREIGN KEY ( \"loc\") REFERENCES \"location\" (\"loc\"));");

            // Create the tables types and current_type
            db.execSQL("CREATE TABLE IF NOT EXISTS \"types\""
                    + " (\"id\" INTEGER PRIMARY KEY  NOT NULL , \""
                    + KEY_TYPE
                    + "\" VARCHAR, UNIQUE"
                    + " (\"type\") ON CONFLICT REPLACE);");

            // current_type holds the active connection letter. update_app_usage appends S and R to
            // it, so M becomes MS and MR, to choose the usage rows it updates, and the views
            // compare it with the first letter of usage.type. In these triggers, double-quoted
            // words such as "S" and "Total" act as string literals, because SQLite falls back to
            // that when no column has the name. update_app_usage first inserts a zero usage row,
            // which the usage table's UNIQUE ... ON CONFLICT IGNORE drops when today's row already
            // exists, then adds the difference.
            db.execSQL("CREATE TABLE IF NOT EXISTS \""
                    + CURRENT_TYPE_TABLE
                    + "\""
                    + " (\"id\" INTEGER PRIMARY KEY  NOT NULL , \""
                    + KEY_TYPE
                    + "\" VARCHAR, UNIQUE"
                    + " (\"type\") ON CONFLICT REPLACE);");

            // Create the table applications
            db.execSQL("CREATE TABLE IF NOT EXISTS \""
                    + APP_TABLE
                    + "\""
                    + " (\"id\" INTEGER PRIMARY KEY  NOT NULL , \""
                    + KEY_APPLICATION
                    + "\" VARCHAR, UNIQUE"
                    + " (\"application\") ON CONFLICT REPLACE);");

            // Create the table alert_history
            db.execSQL("CREATE TABLE IF NOT EXISTS \"alert_history\" "
                    + "(\"_id\" INTEGER PRIMARY KEY  NOT NULL , \"loc\" VARCHAR, time TEXT, \"clock\" TEXT, \"data\" TEXT,"
                    + "\"monthly\" BOOLEAN DEFAULT 0,"
                    + "month_start TEXT DEFAULT NULL,"
                    + "month_end TEXT DEFAULT NULL,"
                    + "\"showen\" BOOLEAN DEFAULT 0,"
                    + "\"current\" BOOLEAN DEFAULT 1 );");

            // Create the table phone info
            db.execSQL("CREATE TABLE IF NOT EXISTS \""
                    + TEL_INFO_TABLE
                    + "\" (\"id\" INTEGER PRIMARY KEY  NOT NULL ,\""
                    + KEY_SIM_COUNTRY
                    + "\" VARCHAR,\""
                    + KEY_NETWORK_COUNTRY
                    + "\" VARCHAR" + ");");

            // Create the table country_info
            db.execSQL("CREATE TABLE IF NOT EXISTS country_info"
                    + "(\"mcc\" INT,\"iso\" TEXT,\"country\" TEXT,\"region\" TEXT,"
                    + "UNIQUE (\"mcc\") ON CONFLICT IGNORE);");

            // Creates the raw_usage table
            db.execSQL("CREATE TABLE IF NOT EXISTS \"raw_usage\" "
                    + "(\"_id\" INTEGER PRIMARY KEY  NOT NULL,time TEXT DEFAULT (date('now','localtime')),"
                    + "\"raw_stat\" INTEGER,\"type\" VARCHAR,"
                    + "FOREIGN KEY ( \"type\") REFERENCES \"types\" (\"type\"));");

            // Creates the raw_app_usage table
            db.execSQL("CREATE TABLE IF NOT EXISTS \"raw_app_usage\" "
                    + "(\"_id\" INTEGER PRIMARY KEY  NOT NULL,time TEXT DEFAULT (date('now','localtime')),"
                    + "\"rx\" INTEGER,\"tx\" INTEGER,\"application\" VARCHAR);");

            // Creates the usage table
            db.execSQL("CREATE TABLE IF NOT EXISTS \"usage\" "
                    + "(\"_id\" INTEGER PRIMARY KEY  NOT NULL,time TEXT DEFAULT (date('now','localtime')), loc VARCHAR,"
                    + "\"data\" INTEGER DEFAULT 0,\"type\" VARCHAR,\"application\" VARCHAR,"
                    + "UNIQUE (\"time\",\"loc\",\"type\",\"application\") ON CONFLICT IGNORE,"
                    + "FOREIGN KEY ( \"type\") REFERENCES \"types\" (\"type\"),"
                    + "FOREIGN KEY ( \"type\") REFERENCES \"types\" (\"type\"));\t");

            // A landscape_settings row chooses the location and type letter that the landscape
            // layouts in getTable sum over. Seeding adds one row: Domestic with M.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"landscape_settings\" "
                    + "(\"id\" INTEGER PRIMARY KEY  NOT NULL ,\"loc\" VARCHAR, \"type\" TEXT, \"mode\" TEXT DEFAULT \"\");");

            // day_usage is keyed by location, type and hour but not by day, so each hour row is
            // reused from one day to the next. On every raw_stat update, update_usage deletes rows
            // dated before today, inserts the current hour's row if missing, zeroes any row not
            // dated today, then adds the raw_stat difference to the current hour. The same trigger
            // also writes alert rows and deletes usage and alert history older than seven months.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"day_usage\" "
                    + "( \"id\" INTEGER PRIMARY KEY  NOT NULL ,hour INTEGER,day TEXT DEFAULT (date('now','localtime')),"
                    + "loc VARCHAR,\"type\" VARCHAR,\"data\" INTEGER DEFAULT 0,"
                    + "\tUNIQUE (\"loc\",\"type\",\"hour\") ON CONFLICT IGNORE);");

            // Creates the Trigger update_usage
            db.execSQL("CREATE TRIGGER IF NOT EXISTS  \"update_usage\" UPDATE OF raw_stat ON \"raw_usage\""
                    + "BEGIN INSERT INTO \"usage\" (\"data\", \"loc\",\"type\",\"application\") VALUES (0,(select \"loc\" from \"current_location\"),old.\"type\",\"Total\");"
                    + "UPDATE \"usage\"    SET  \"data\" = (select \"data\" from \"usage\" WHERE loc in (select \"loc\" from \"current_location\") AND \"time\" == date('now','localtime') AND \"type\" = old.type AND \"application\" = \"Total\")"
                    + "\t\t + (new.\"raw_stat\" - old.\"raw_stat\")WHERE \t\t\"loc\" in (select \"loc\" from \"current_location\") AND\t\"type\" = old.\"type\" AND\t\"application\" = \"Total\" AND\t\"time\" == date('now','localtime');"
                    + "\tDELETE FROM \"day_usage\" where \"day\" < date('now','localtime');"
                    + "\tINSERT INTO \"day_usage\" (\"data\", \"loc\",\"type\",\"hour\") VALUES (0,\t(select \"loc\" from \"current_location\"),\told.\"type\",\tstrftime('%H', 'now','localtime'));  "
                    + "\tUPDATE \"day_usage\" SET \"data\" = 0,\"day\" = date('now','localtime') WHERE \"day\" != date('now','localtime');"
                    + "\t UPDATE \"day_usage\" \t     SET  \"data\" = (select \"data\" from \"day_usage\" WHERE loc in (select \"loc\" from \"current_location\") AND \"day\" == date('now','localtime') AND \"type\" = old.type AND \"hour\" ==strftime('%H', 'now','localtime')) \t \t\t + (new.\"raw_stat\" - old.\"raw_stat\"), \"day\" = date('now','localtime')"
                    + "\t WHERE \t\t \t\"loc\" in (select \"loc\" from \"current_location\") AND\t \t\"type\" = old.\"type\" AND\t \t\"hour\" ==strftime('%H', 'now','localtime');"
                    + "INSERT into alert_history (\"loc\",\"time\",\"clock\",\"data\",\"monthly\") SELECT loc, time, clock, data, 0 FROM (select\t\tcurrent_location.loc as loc,\t\tusage1.time as time,\t\tstrftime('%H:%M', 'now','localtime') as clock,\t\tsettings.threshold*1024*1024 as threshold1,\t\tsettings.repeatEvery*1024*1024 as repeatEvery1,\talerts.alerts_count,\t\talerts.alerts_max,\t\tusage1.sum as data  from  current_location "
                    + "\tLEFT OUTER JOIN location on current_location.loc = location.loc \tLEFT OUTER JOIN ( \tSELECT *, substr(type,1,1) as mw, (sum(data)) as 'sum' FROM usage WHERE (application = 'Total' and time= date('now','localtime') and mw = 'M') GROUP BY mw,loc ORDER BY time desc,data desc) as usage1 on current_location.loc = usage1.loc "
                    + "\tLEFT OUTER JOIN ((SELECT max(data + 0) as alerts_max, count(*) as alerts_count, loc from alert_history where time= date('now','localtime') and alert_history.current = 1 and alert_history.monthly = 0 )) as alerts on alerts.loc = current_location.loc "
                    + "\tLEFT OUTER JOIN settings on settings.loc = location.loc  \tWHERE \tusage1.sum   >=  \t\t(  \t\t\tSELECT CASE alerts.alerts_count IS NULL \t\t\tWHEN 1 THEN (SELECT threshold1 +0 ) \t\t\tELSE  \t\t\t   (SELECT threshold1 +alerts.alerts_count * repeatEvery1) \t\t\tEND  \t\t) AND settings.enable_daily = 1 AND (alerts.alerts_count  IS NULL OR alerts.alerts_count < settings.maxAlerts OR settings.maxAlerts = -1) ); "
                    + "INSERT into alert_history (loc,time,clock,data,monthly,month_start,month_end)SELECT loc, time, clock, data, monthly, month_start, month_end FROM (\t\tselect\t\tcurrent_location.loc as loc,\t\tusage1.time as time,\t\tstrftime('%H:%M', 'now','localtime') as clock,\t\t1 as monthly,\t\t(Select month_start from current_billing_month) as month_start,\t\t(Select month_end from current_billing_month) as month_end,\t\tsettings.mounth_threshold*1024*1024 as threshold1,\t\tsettings.mounth_repeatEvery*1024*1024 as repeatEvery1,\t\talerts.alerts_count,\t\talerts.alerts_max,\t\tusage1.sum as data\t\tfrom       \t\tcurrent_location"
                    + "\t\tLEFT OUTER JOIN location on current_location.loc = location.loc\t\tLEFT OUTER JOIN ( \t\t\t\tSELECT *, substr(type,1,1) as mw, (sum(data)) as 'sum' FROM usage WHERE (application = 'Total' and time >= date('now','localtime','-'|| (Select month_start - 1 from settings limit 1) ||' days') and mw = 'M') GROUP BY mw,loc ORDER BY time desc,data desc\t\t) as usage1 on current_location.loc = usage1.loc"
                    + "\t\tLEFT OUTER JOIN ((SELECT max(data + 0) as alerts_max, count(*) as alerts_count, loc from alert_history where time >= date('now','localtime','-'|| (Select month_start - 1 from settings limit 1) ||' days') and alert_history.current = 1 and alert_history.monthly = 1 )\t\t) as alerts on alerts.loc = current_location.loc"
                    + "\t\tLEFT OUTER JOIN settings on settings.loc = location.loc\t\tWHERE\t\tusage1.sum   >=\t\t( \t\t\tSELECT CASE alerts.alerts_count IS NULL\t\t\tWHEN 1 THEN (SELECT threshold1 +0 )\t\t\tELSE \t\t\t   (SELECT threshold1 +alerts.alerts_count * repeatEvery1)\t\t\tEND \t\t)     AND settings.\"enable_monthly\" = 1 \t\tAND (alerts.alerts_count  IS NULL OR alerts.alerts_count < settings.mounth_maxAlerts OR settings.mounth_maxAlerts = -1)); "
                    + "delete from usage where time < datetime('now','localtime','-7 months'); \tdelete from alert_history where time < datetime('now','localtime','-7 months');END;");

            // Creates the Trigger update_app_usage
            db.execSQL("CREATE TRIGGER IF NOT EXISTS  \"update_app_usage\" UPDATE ON \"raw_app_usage\"BEGIN "
                    + "INSERT INTO \"usage\" (\"data\", \"loc\",\"type\",\"application\") VALUES (0,(select \"loc\" from \"current_location\"), (select \"type\"||\"S\" from \"current_type\"), old.\"application\"); "
                    + "UPDATE \"usage\" \tSET  \"data\" =(select \"data\" from \"usage\" WHERE loc in (select \"loc\" from \"current_location\") AND \"time\" == date('now','localtime') AND \"type\" in (select \"type\"||\"S\" from \"current_type\") AND \"application\" = old.\"application\") + (new.\"tx\" - old.\"tx\") "
                    + "WHERE \t\t \t\"loc\" in (select \"loc\" from \"current_location\") AND \t\"type\" in (select \"type\"||\"S\" from \"current_type\") AND \t\"application\" = old.\"application\"  AND\t    \"time\" == date('now','localtime'); "
                    + "INSERT INTO \"usage\" (\"data\", \"loc\",\"type\",\"application\") VALUES (0, (select \"loc\" from \"current_location\"), (select \"type\"||\"R\" from \"current_type\"), old.\"application\"); "
                    + "UPDATE \"usage\" \tSET \"data\"  = (select \"data\" from \"usage\" WHERE loc in (select \"loc\" from \"current_location\") AND \"time\" == date('now','localtime') AND \"type\" in (select \"type\"||\"R\" from \"current_type\") AND \"application\" = old.\"application\")  + (new.\"rx\" - old.\"rx\") "
                    + "WHERE \t\"loc\" in (select \"loc\" from \"current_location\") AND \t\"type\" in (select \"type\"||\"R\" from \"current_type\") AND \t\"application\" = old.\"application\" AND\t\t\"time\" == date('now','localtime');END;");

            // Creates the Trigger default_settings
            db.execSQL("CREATE TRIGGER IF NOT EXISTS \"default_settings\" DELETE ON \"settings\"BEGIN"
                    + "\tINSERT INTO \"settings\" (\"loc\",\"threshold\",\"repeatEvery\",\"maxAlerts\","
                    + "\"mounth_threshold\", \"mounth_repeatEvery\", \"mounth_maxAlerts\","
                    + " \"day_slider1_step\", \"day_slider1_count\",\"day_slider2_step\", \"day_slider2_count\", "
                    + " \"mounth_slider1_step\", \"mounth_slider1_count\",\"mounth_slider2_step\", \"mounth_slider2_count\", "
                    + " \"month_start\",\"enable_daily\",\"enable_monthly\")"
                    + " SELECT location.\"loc\" , def_settings.\"threshold\",def_settings.\"repeatEvery\",def_settings.\"maxAlerts\","
                    + "def_settings.\"mounth_threshold\", def_settings.\"mounth_repeatEvery\", def_settings.\"mounth_maxAlerts\","
                    + "def_settings.\"day_slider1_step\" , def_settings.\"day_slider1_count\",def_settings.\"day_slider2_step\",def_settings.\"day_slider2_count\","
                    + "def_settings.\"mounth_slider1_step\" , def_settings.\"mounth_slider1_count\",def_settings.\"mounth_slider2_step\",def_settings.\"mounth_slider2_count\","
                    + "def_settings.\"month_start\", def_settings.\"enable_daily\",def_settings.\"enable_monthly\""
                    + " from location,def_settings where location.\"zone\" = def_settings.\"zone\" and location.\"loc\" = old.loc; END ");

            // Billing month derived from def_settings.month_start. Example: with month_start 15,
            // the cut-over is the 15th. Before the 15th, the month runs from the previous month's
            // 15th to this month's 14th; from the 15th on, it runs from this month's 15th to next
            // month's 14th. update_usage stores these bounds on monthly alert rows.
            db.execSQL("create view IF NOT EXISTS current_billing_month"
                    + " as "
                    + "SELECT "
                    + " CASE  "
                    + "WHEN date('now','localtime') "
                    + ">= date('now','localtime','start of month',(Select month_start - 1 from def_settings limit 1) ||' days')"
                    + " THEN date('now','localtime','start of month',(Select month_start - 1 from def_settings limit 1) ||' days')"
                    + " ELSE date('now','localtime','start of month',(Select month_start - 1 from def_settings limit 1) ||' days','-1 months') END as 'month_start', "
                    
                    + "CASE  "
                    + "WHEN date('now','localtime') "
                    + ">= date('now','localtime','start of month',(Select month_start - 1 from def_settings limit 1) ||' days')"
                    + "THEN date('now','localtime','start of month',(Select month_start - 1 from def_settings limit 1) ||' days','1 months','-1 days')"
                    + " ELSE date('now','localtime','start of month',(Select month_start - 1 from def_settings limit 1) ||' days','-1 days') END as 'month_end'; ");

            // Today's Total usage for the current location, summed over every type whose first
            // letter matches the current type. As an aggregate without GROUP BY it always returns
            // one row; the sum is null when nothing matches.
            db.execSQL("create view IF NOT EXISTS total_usage_view as "
                    + "select current_location.loc, usage.time, sum(usage.data) as sum,current_type.type from current_location, usage, current_type where "
                    + " usage.\"application\"= 'Total' and usage.loc = current_location.loc and usage.time = date('now','localtime') and "
                    + " substr(usage.\"type\",1,1) = current_type.type;");

            // The same Total figure limited to type WS. The three views after it do the same for
            // WR, MS and MR, and log_view reads all four.
            db.execSQL("create view IF NOT EXISTS total_WS_usage_view as "
                    + "select current_location.loc, usage.time, sum(usage.data) as sum,current_type.type from current_location, usage, current_type where "
                    + " usage.\"application\"= 'Total' and usage.loc = current_location.loc and usage.time = date('now','localtime') and "
                    + " usage.\"type\" = 'WS';");

            db.execSQL("create view IF NOT EXISTS total_WR_usage_view as "
                    + "select current_location.loc, usage.time, sum(usage.data) as sum,current_type.type from current_location, usage, current_type where "
                    + " usage.\"application\"= 'Total' and usage.loc = current_location.loc and usage.time = date('now','localtime') and "
                    + " usage.\"type\" = 'WR';");

            db.execSQL("create view IF NOT EXISTS total_MS_usage_view as "
                    + "select current_location.loc, usage.time, sum(usage.data) as sum,current_type.type from current_location, usage, current_type where "
                    + " usage.\"application\"= 'Total' and usage.loc = current_location.loc and usage.time = date('now','localtime') and "
                    + " usage.\"type\" = 'MS';");

            db.execSQL("create view IF NOT EXISTS total_MR_usage_view as "
                    + "select current_location.loc, usage.time, sum(usage.data) as sum,current_type.type from current_location, usage, current_type where "
                    + " usage.\"application\"= 'Total' and usage.loc = current_location.loc and usage.time = date('now','localtime') and "
                    + " usage.\"type\" = 'MR';");

            // Per-application counterpart: sums today's usage rows other than Total for the
            // current location and type letter.
            db.execSQL("create view IF NOT EXISTS "
                    + " app_usage_view as "
                    + "select current_location.loc, usage.time, sum(usage.data) as sum,current_type.type from current_location, usage, current_type "
                    + " where  usage.\"application\"!= 'Total' and usage.loc = current_location.loc and usage.time = date('now','localtime') and "
                    + " substr(usage.\"type\",1,1) = current_type.type;");

            // Sums today's raw counter values, not the usage differences, for the current type
            // letter. The four views below split that sum by exact type.
            db.execSQL("create view IF NOT EXISTS " + " raw_total_usage_view as " +
                    "select  sum(raw_stat) as raw_usage ,current_type.type from raw_usage, current_type "
                    + " where raw_usage.time = date('now','localtime') and "
                    + " substr(raw_usage.\"type\",1,1) = current_type.type ");

            db.execSQL("create view IF NOT EXISTS " + " raw_total_usage_WR_view as " +
                    "select  sum(raw_stat) as raw_usage ,current_type.type from raw_usage, current_type "
                    + " where raw_usage.time = date('now','localtime') and "
                    + " raw_usage.\"type\" = 'WR' ");

            db.execSQL("create view IF NOT EXISTS " + " raw_total_usage_WS_view as " +
                    "select  sum(raw_stat) as raw_usage ,current_type.type from raw_usage, current_type "
                    + " where raw_usage.time = date('now','localtime') and "
                    + " raw_usage.\"type\" = 'WS' ");

            db.execSQL("create view IF NOT EXISTS " + " raw_total_usage_MR_view as " +
                    "select  sum(raw_stat) as raw_usage ,current_type.type from raw_usage, current_type "
                    + " where raw_usage.time = date('now','localtime') and "
                    + " raw_usage.\"type\" = 'MR' ");

            db.execSQL("create view IF NOT EXISTS " + " raw_total_usage_MS_view as " +
                    "select  sum(raw_stat) as raw_usage ,current_type.type from raw_usage, current_type "
                    + " where raw_usage.time = date('now','localtime') and "
                    + " raw_usage.\"type\" = 'MS' ");

            // Today's raw per-application counters, one row for each raw_app_usage row dated
            // today.
            db.execSQL("create view IF NOT EXISTS " + " raw_app_usage_view as " +
                    "select  application, rx, tx from raw_app_usage where "
                    + "raw_app_usage.time = date('now','localtime')  ");

            // Cross joins the phone row, the current location and type, the eight one-row
            // aggregate views and today's raw application rows, and adds the latest alert clock
            // for today. raw_app_usage_view is not aggregated, so this view returns one row per
            // raw application row dated today, and no rows when there are none.
            db.execSQL("CREATE VIEW IF NOT EXISTS \"log_view\" AS "
                    + "\tselect sim_country , network_country, "
                    + "current_location.loc, datetime('now','localtime'),  "
                    + "\t" + "total_WR_usage_view.sum as totalWR ,"
                    + "total_WS_usage_view.sum as totalWS ,    "
                    + "total_MR_usage_view.sum as totalMR "
                    + ",total_MS_usage_view.sum as totalMS ,    "
                    + "raw_total_usage_WR_view.raw_usage,"
                    + "raw_total_usage_WS_view.raw_usage,"
                    + "raw_total_usage_MR_view.raw_usage,"
                    + "raw_total_usage_MS_view.raw_usage, "
                    + "\traw_app_usage_view.*,  "
                    + "\tcurrent_type.type,alerts.last_alert  " +
                    " from current_phone, current_location, " +
                    "total_WR_usage_view,total_WS_usage_view,total_MR_usage_view,total_MS_usage_view,   " +
                    "raw_total_usage_WR_view,raw_total_usage_WS_view,raw_total_usage_MR_view,raw_total_usage_MS_view,    "
                    + "raw_app_usage_view, current_type  " +
                    "\t\t\t\t\tLEFT OUTER JOIN  " +
                    "( SELECT max(alert_history.clock) as last_alert from alert_history,current_location where " +
                    " alert_history.loc =  current_location.loc and alert_history.time = date('now','localtime')  "
                    + ") as alerts ; ");

            // Daily alert summary for the current location: today's count of current daily alerts
            // and the largest alerted data value. It is joined with that location's settings,
            // today's mobile Total sum, and the country name for the phone's network country code.
            db.execSQL("CREATE VIEW IF NOT EXISTS \"alert_view\" AS "
                    + "SELECT country_info.\"country\", alerts.*,\"settings\".*,usage1.sum from  "
                    + "(SELECT count(*) as count,count(*) = \"maxAlerts\" AS \"isLast\", max(data + 0) as lastAlert"
                    + " FROM \"alert_history\" INNER JOIN \"current_location\" ON \"alert_history\".\"loc\" =  \"current_location\" .\"loc\""
                    + " where time=date('now','localtime') and alert_history.current = 1 and alert_history.monthly = 0) as alerts LEFT OUTER JOIN "
                    + " (SELECT \"settings\".* from \"settings\",\"current_location\"WHERE \"settings\".\"loc\" =  \"current_location\" .\"loc\" ) as settings LEFT OUTER JOIN "
                    + "( SELECT substr(\"type\",1,1) as mw, (sum(data)) as 'sum' FROM usage,\"current_location\""
                    + " WHERE \"application\" = 'Total' and \"time\"= date('now','localtime') and \"mw\" = 'M' and current_location.loc = usage.loc"
                    + "\t) as usage1 LEFT OUTER JOIN "
                    + "current_phone LEFT OUTER JOIN country_info ON country_info.iso = current_phone.\"network_country\""
                    + ";");

            // Monthly counterpart of alert_view, counting alerts with monthly = 1. The monthly
            // settings are renamed to threshold, repeatEvery and maxAlerts, so readers use the
            // same column names as for alert_view.
            db.execSQL("CREATE VIEW IF NOT EXISTS \"month_alert_view\" AS "
                    + "SELECT country_info.\"country\", alerts.*,\"settings\".*,usage1.sum from  "
                    + "(SELECT count(*) as count,count(*) = \"maxAlerts\" AS \"isLast\", max(data + 0) as lastAlert"
                    + " FROM \"alert_history\" INNER JOIN \"current_location\" ON \"alert_history\".\"loc\" =  \"current_location\" .\"loc\""
                    + " where time >= date('now','localtime','-'|| (Select month_start - 1 from settings limit 1) ||' days') and alert_history.current = 1 and alert_history.monthly = 1 ) as alerts LEFT OUTER JOIN "
                    + " (SELECT \"settings\".mounth_threshold as threshold, \"settings\".\"mounth_repeatEvery\" as repeatEvery, \"settings\".mounth_maxAlerts as maxAlerts"
                    + " from \"settings\",\"current_location\"WHERE \"settings\".\"loc\" =  \"current_location\" .\"loc\" ) as settings LEFT OUTER JOIN "
                    + "( SELECT substr(\"type\",1,1) as mw, (sum(data)) as 'sum' FROM usage,\"current_location\""
                    + " WHERE \"application\" = 'Total' and time >= date('now','localtime','-'|| (Select month_start - 1 from settings limit 1) ||' days') and \"mw\" = 'M' and current_location.loc = usage.loc"
                    + "\t) as usage1 LEFT OUTER JOIN "
                    + "current_phone LEFT OUTER JOIN country_info ON country_info.iso = current_phone.\"network_country\""
                    + ";");

            // Reset the current alerts when the daily threshold or repeat settings change
            db.execSQL("CREATE TRIGGER IF NOT EXISTS  \"update_settings\" "
                    + "UPDATE OF threshold ON \"settings\"   WHEN new.threshold <> old.threshold  "
                    + "BEGIN  \tUPDATE alert_history SET current = 0 where alert_history.\"loc\" = new.\"loc\";   END;");
            
            // Together with update_settings above, which reacts to threshold, this trigger marks
            // every alert row of a location as not current when its repeatEvery changes. The alert
            // views and update_usage count only rows with current = 1, so alerting starts again
            // from the first threshold.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS  \"update_settings2\" "
                    + "UPDATE OF repeatEvery ON \"settings\"   WHEN new.repeatEvery <> old.repeatEvery  "
                    + "BEGIN  \tUPDATE alert_history SET current = 0 where alert_history.\"loc\" = new.\"loc\";   END;");
        }

        /**
         * Seeds lookup rows, locations, default and per-location settings, and the landscape row.
         * It can run on a database that is already seeded: the keyed tables use ON CONFLICT
         * REPLACE and the single-row tables use INSERT OR IGNORE, so a second run replaces
         * defaults instead of failing. The iso argument is a region name passed on to getSettings;
         * null selects the bundled default settings.
         */
        public void setInitialData(SQLiteDatabase db, String iso) {
            db.execSQL("INSERT INTO \"types\" (\"type\") VALUES (\"WS\");");
            db.execSQL("INSERT INTO \"types\" (\"type\") VALUES (\"WR\");");
            db.execSQL("INSERT INTO \"types\" (\"type\") VALUES (\"MS\");");
            db.execSQL("INSERT INTO \"types\" (\"type\") VALUES (\"MR\");");
            // OR IGNORE keeps an existing active type when the seeding runs again.
            db.execSQL("INSERT OR IGNORE INTO \"current_type\" (\"id\",\"type\") VALUES (1,\"WR\");");
            db.execSQL("INSERT INTO \"applications\" (\"application\") VALUES (\"Total\");");
            // The single current_phone row, id 1, which update changes through the phone-info URI.
            // Both country strings stay empty until the first such update.
            db.execSQL("INSERT OR IGNORE INTO \"current_phone\" (\"id\",\"sim_country\",\"network_country\") VALUES (1,\"\",\"\");");
            // Must run before the settings copy below, which joins location with def_settings on
            // zone and so needs both tables filled.
            setDefaultSettings(db, iso);
            // Copies each location's zone defaults into settings. With UNIQUE(loc) REPLACE, an
            // existing row for that location is overwritten.
            db.execSQL("INSERT INTO \"settings\" "
                    + "(\"loc\",\"threshold\",\"repeatEvery\",\"maxAlerts\","
                    + "\"mounth_threshold\", \"mounth_repeatEvery\", \"mounth_maxAlerts\","
                    + "\"day_slider1_step\", \"day_slider1_count\",\"day_slider2_step\", \"day_slider2_count\","
                    + "\"mounth_slider1_step\", \"mounth_slider1_count\",\"mounth_slider2_step\", \"mounth_slider2_count\", "
                    + "\"month_start\",\"enable_daily\",\"enable_monthly\")"
                    + " SELECT location.\"loc\" , def_settings.\"threshold\",def_settings.\"repeatEvery\",def_settings.\"maxAlerts\","
                    + "def_settings.\"mounth_threshold\", def_settings.\"mounth_repeatEvery\", def_settings.\"mounth_maxAlerts\","
                    + "def_settings.\"day_slider1_step\" , def_settings.\"day_slider1_count\",def_settings.\"day_slider2_step\" , def_settings.\"day_slider2_count\","
                    + "def_settings.\"mounth_slider1_step\" , def_settings.\"mounth_slider1_count\",def_settings.\"mounth_slider2_step\" , def_settings.\"mounth_slider2_count\", "
                    + "def_settings.\"month_start\",def_settings.\"enable_daily\",def_settings.\"enable_monthly\""
                    + " from location,def_settings where location.\"zone\" = def_settings.\"zone\"; ");
            // Default landscape row: location Domestic with type letter M. OR IGNORE keeps an
            // existing row 1.
            db.execSQL("INSERT OR IGNORE INTO landscape_settings(\"id\",\"loc\",\"type\") VALUES (1,\"Domestic\",\"M\");");
        }

        /**
         * Writes location and def_settings rows from the parsed settings file of the given region.
         * A region's position in the defaults list becomes its zone number, and that number links
         * location, def_settings and settings.
         */
        private void setDefaultSettings(SQLiteDatabase db, String iso) {
            SettingsParser settingsParser = getSettings(context, iso);
            
            ArrayList<RegionDefault> defaults = settingsParser.getDefaults();

            // Inserting initial location
            for (int i = 0; i < defaults.size(); i++) {
                RegionDefault region = defaults.get(i);
                // Location names are wrapped in double quotes. location has UNIQUE(loc) ON
                // CONFLICT REPLACE, so running this again replaces each row under a new id.
                db.execSQL("INSERT INTO \"location\" (\"loc\",\"zone\") VALUES ("
                        + "\""
                        + region.getRegionName()
                        + "\"," + i + ");");
            }
            // The current location starts as Domestic; OR IGNORE keeps a location already chosen.
            db.execSQL("INSERT OR IGNORE INTO \"current_location\" (\"id\",\"loc\") VALUES (1,\"Domestic\");");

            // Inserting initial settings
            MobileUsage.setSettingsEditable(context, settingsParser.getThresholdsEditable());
            for (int i = 0; i < defaults.size(); i++) {
                RegionDefault region = defaults.get(i);
                // maxAlerts is 3 for zones 0 and 1 and -1, meaning no cap in the alert triggers,
                // for the others. Each slider count is max divided by step with integer division:
                // max 500 with step 50 gives 10, and max 120 with step 50 gives 2. A zero step
                // throws ArithmeticException. def_settings has UNIQUE(zone) REPLACE, so a zone
                // inserted again is replaced. month_start is set after the loop.
                String sqlCMD = "INSERT INTO \"def_settings\" "
                        + "(\"zone\",\"threshold\",\"repeatEvery\",\"maxAlerts\","
                        + "\"mounth_threshold\", \"mounth_repeatEvery\", \"mounth_maxAlerts\","
                        + "\"day_slider1_step\", \"day_slider1_count\",\"day_slider2_step\", \"day_slider2_count\","
                        + "\"mounth_slider1_step\", \"mounth_slider1_count\",\"mounth_slider2_step\", \"mounth_slider2_count\","
                        + "\"enable_daily\",\"enable_monthly\""
                        + ")" + " VALUES ("
                        + i + ","
                        + region.getDailyThresholdValue() + ","
                        + region.getDailyRepeatValue() + ","
                        + (i < 2 ? "3" : "-1") + ","
                                + region.getMonthlyThresholdValue()
                                + ","
                                + region.getMonthlyRepeatValue()
                                + ","
                                + (i < 2 ? "3" : "-1")
                                + ","
                                + region.getDailyThresholdInterval()
                                + ","
                                + region.getDailyThresholdMax().intValue()
                                / region.getDailyThresholdInterval().intValue()
                                + ","
                                + region.getDailyRepeatInterval()
                                + ","
                                + region.getDailyRepeatMax().intValue()
                                / region.getDailyRepeatInterval().intValue()
                                + ","
                                + region.getMonthlyThresholdInterval()
                                + ","
                                + region.getMonthlyThresholdMax().intValue()
                                / region.getMonthlyThresholdInterval().intValue()
                                + ","
                                + region.getMonthlyRepeatInterval()
                                + ","
                                + region.getMonthlyRepeatMax().intValue()
                                / region.getMonthlyRepeatInterval().intValue()
                                + "," + ((region.getDailyEnabledDefault().booleanValue())?1:0) + "," + ((region.getMonthlyEnabledDefault().booleanValue())?1:0)
                                + ");";
                db.execSQL(sqlCMD);
            }
            // One billing start day for all zones. current_billing_month and the monthly alert
            // part of update_usage read it.
            db.execSQL("UPDATE \"def_settings\" SET \"month_start\" =  "
                    + settingsParser.getBillingStartDate()
                    + ";");

        }

        /**
         * Fills country_info from the regions resource first, one row per code with the region's
         * name, and then inserts a fixed list with an empty region. country_info has UNIQUE(mcc)
         * ON CONFLICT IGNORE, so a later row with a code already present is dropped. The
         * resource's region therefore wins over the fixed list, and within the list only the first
         * row for a repeated code is kept.
         */
        private void fillCountryInfoTable(SQLiteDatabase db) {
            // Get properties from file regions and fill countries
            InputStream regionsSource = context.getResources()
                    .openRawResource(R.raw.regions);
            RegionsParser regionsParser = new RegionsParser();
            regionsParser.parseRegions(regionsSource);
            try {
                regionsSource.close();
            } catch (IOException e) {
            }
            int groupsCount = regionsParser.getItemCount();

            for (int j = 0; j < groupsCount; j++) {
                String zoneName = regionsParser.getRegionName(j);

                // getCountries may return null for a region, in which case that region adds no
                // rows.
                ArrayList<Country> countriesGroup = regionsParser
                        .getCountries(regionsParser.getRegionName(j));

                if (countriesGroup != null) {
                    for (Country c : countriesGroup) {
                        ArrayList<String> iso_tmp = c.getMCC();
                        for (String iso : iso_tmp) {
                            // Empty code strings are skipped. The code is written unquoted, so it
                            // lands as a number in the mcc column, while the country code, name
                            // and region are quoted text.
                            if (!iso.equals("")) {
                                db.execSQL("INSERT INTO \""
                                        + COUNTRY_INFO_TABLE
                                        + "\" VALUES("
                                        + iso
                                        + ",'"
                                        + c.getCountryCode()
                                        + "','"
                                        + c.getCountryName()
                                        + "','"
                                        + zoneName
                                        + "');");
                            }
                        }
                    }
                }
            }
            // Fixed rows carry an empty region. A SIM country that resolves only to one of these
            // rows makes update reseed with an empty region name. getSettings matches that against
            // no named region and falls back to the default settings file, unless the regions
            // resource has a region with an empty name.
            db.execSQL("INSERT INTO \"country_info\" VALUES(232,'AT','Austria','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(276,'AL','Albania','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(206,'BE','Belgium','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(218,'BA','Bosnia and Herzegovina','');"
                    + "");
            db.execSQL("INSERT INTO \"country_info\" VALUES(284,'BG','Bulgaria','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(219,'HR','Croatia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(280,'CY','Cyprus','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(230,'CZ','Czech Republic','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(238,'DK','Denmark','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(248,'EE','Estonia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(244,'FI','Finland','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(208,'FR','France','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(262,'DE','Germany','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(266,'GI','Gibraltar (UK)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(202,'GR','Greece','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(216,'HU','Hungary','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(274,'IS','Iceland','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(272,'IE','Ireland','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(222,'IT','Italy','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(247,'LV','Latvia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(295,'LI','Liechtenstein','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(246,'LT','Lithuania','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(270,'LU','Luxembourg','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(278,'MT','Malta','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(212,'MC','Monaco','');");

            db.execSQL("INSERT INTO \"country_info\" VALUES(204,'NL','Netherlands','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(242,'NO','Norway','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(260,'PL','Poland','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(268,'PT','Portugal','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(226,'RO','Romania','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(231,'SK','Slovakia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(293,'SI','Slovenia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(214,'ES','Spain','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(240,'SE','Sweden','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(228,'CH','Switzerland','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(286,'TR','Turkey','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(235,'GB','United Kingdom','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(234,'GB','United Kingdom','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(310,'US','United States of America','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(311,'US','United States of America','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(312,'US','United States of America','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(313,'US','United States of America','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(314,'US','United States of America','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(315,'US','United States of America','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(316,'US','United States of America','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(332,'VI','United States Virgin Islands (US)','');");

            db.execSQL("INSERT INTO \"country_info\" VALUES(302,'CA','Canada','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(505,'AU','Australia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(460,'CN','China','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(461,'CN','China','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(454,'HK','Hong Kong (PRC)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(404,'IN','India','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(405,'IN','India','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(406,'IN','India','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(441,'JP','Japan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(440,'JP','Japan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(510,'ID','Indonesia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(502,'MY','Malaysia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(530,'NZ','New Zealand','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(515,'PH','Philippines','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(525,'SG','Singapore','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(466,'TW','Taiwan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(450,'KR','Korea, South','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(520,'TH','Thailand','');");

            db.execSQL("INSERT INTO \"country_info\" VALUES(629,'CG','Republic of the Congo','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(620,'GH','Ghana','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(639,'KE','Kenya','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(651,'LS','Lesotho','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(643,'MZ','Mozambique','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(640,'TZ','Tanzania','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(655,'ZA','South Africa','');");

            db.execSQL("INSERT INTO \"country_info\" VALUES(412,'AF','Afghanistan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(603,'DZ','Algeria','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(544,'AS','American Samoa (US)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(213,'AD','Andorra','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(631,'AO','Angola','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(365,'AI','Anguilla','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(344,'AG','Antigua and Barbuda','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(722,'AR','Argentine Republic','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(283,'AM','Armenia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(363,'AW','Aruba (Netherlands)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(400,'AZ','Azerbaijani Republic','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(364,'BS','Bahamas','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(426,'BH','Bahrain','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(470,'BD','Bangladesh','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(342,'BB','Barbados','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(257,'BY','Belarus','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(702,'BZ','Belize','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(616,'BJ','Benin','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(350,'BM','Bermuda (UK)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(402,'BT','Bhutan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(736,'BO','Bolivia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(652,'BW','Botswana','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(724,'BR','Brazil','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(348,'VG','British Virgin Islands (UK)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(528,'BN','Brunei Darussalam','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(613,'BF','Burkina Faso','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(642,'BI','Burundi','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(456,'KH','Cambodia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(624,'CM','Cameroon','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(625,'CV','Cape Verde','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(346,'KY','Cayman Islands (UK)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(623,'CF','Central African Republic','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(622,'TD','Chad','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(730,'CL','Chile','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(732,'CO','Colombia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(654,'KM','Comoros','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(548,'CK','Cook Islands (NZ)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(712,'CR','Costa Rica','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(612,'CI','C\u00f4te d''Ivoire','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(368,'CU','Cuba','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(362,'CW','Cura\u00e7ao (Netherlands)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(630,'CD','Democratic Republic of the Congo','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(638,'DJ','Djibouti','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(366,'DM','Dominica','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(370,'DO','Dominican Republic','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(514,'TL','East Timor','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(740,'EC','Ecuador','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(602,'EG','Egypt','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(706,'SV','El Salvador','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(627,'GQ','Equatorial Guinea','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(657,'ER','Eritrea','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(636,'ET','Ethiopia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(750,'FK','Falkland Islands (UK)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(288,'FO','Faroe Islands (Denmark)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(542,'FJ','Fiji','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(742,'GF','French Guiana (France)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(547,'PF','French Polynesia (France)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(628,'GA','Gabonese Republic','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(607,'GM','Gambia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(282,'GE','Georgia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(290,'GL','Greenland (Denmark)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(352,'GD','Grenada','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(340,'GP','Guadeloupe (France)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(535,'GU','Guam (US)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(704,'GT','Guatemala','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(611,'GN','Guinea','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(632,'GW','Guinea-Bissau','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(738,'GY','Guyana','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(372,'HT','Haiti','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(708,'HN','Honduras','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(432,'IR','Iran','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(418,'IQ','Iraq','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(425,'IL','Israel','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(338,'JM','Jamaica','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(416,'JO','Jordan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(401,'KZ','Kazakhstan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(545,'KI','Kiribati','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(467,'KP','Korea, North','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(419,'KW','Kuwait','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(437,'KG','Kyrgyz Republic','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(457,'LA','Laos','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(415,'LB','Lebanon','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(618,'LR','Liberia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(606,'LY','Libya','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(455,'MO','Macau (PRC)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(294,'MK','Republic of Macedonia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(646,'MG','Madagascar','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(650,'MW','Malawi','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(472,'MV','Maldives','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(610,'ML','Mali','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(551,'MH','Marshall Islands','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(340,'MQ','Martinique (France)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(609,'MR','Mauritania','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(617,'MU','Mauritius','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(334,'MX','Mexico','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(550,'FM','Federated States of Micronesia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(259,'MD','Moldova','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(428,'MN','Mongolia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(297,'ME','Montenegro (Republic of)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(354,'MS','Montserrat (UK)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(604,'MA','Morocco','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(414,'MM','Myanmar','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(649,'NA','Namibia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(536,'NR','Nauru','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(429,'NP','Nepal','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(546,'NC','New Caledonia (France)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(710,'NI','Nicaragua','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(614,'NE','Niger','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(621,'NG','Nigeria','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(555,'NU','Niue','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(534,'MP','Northern Mariana Islands (US)','');"
                    + "");
            db.execSQL("INSERT INTO \"country_info\" VALUES(422,'OM','Oman','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(410,'PK','Pakistan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(552,'PW','Palau','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(425,'PS','Palestine','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(714,'PA','Panama','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(537,'PG','Papua New Guinea','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(744,'PY','Paraguay','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(716,'PE','Per\u00fa','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(330,'PR','Puerto Rico (US)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(427,'QA','Qatar','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(647,'RE','R\u00e9union (France)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(250,'RU','Russian Federation','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(635,'RW','Rwandese Republic','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(356,'KN','Saint Kitts and Nevis','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(358,'LC','Saint Lucia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(308,'PM','Saint Pierre and Miquelon (France)','');"
                    + "");
            db.execSQL("INSERT INTO \"country_info\" VALUES(360,'VC','Saint Vincent and the Grenadines','');"
                    + "");
            db.execSQL("INSERT INTO \"country_info\" VALUES(549,'WS','Samoa','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(292,'SM','San Marino','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(626,'ST','S\u00e3o Tom\u00e9 and Pr\u00edncipe','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(420,'SA','Saudi Arabia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(608,'SN','Senegal','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(220,'RS','Serbia (Republic of)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(633,'SC','Seychelles','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(619,'SL','Sierra Leone','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(540,'SB','Solomon Islands','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(637,'SO','Somalia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(413,'LK','Sri Lanka','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(634,'SD','Sudan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(746,'SR','Suriname','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(653,'SZ','Swaziland','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(417,'SY','Syria','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(436,'TJ','Tajikistan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(615,'TG','Togolese Republic','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(539,'TO','Tonga','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(374,'TT','Trinidad and Tobago','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(605,'TN','Tunisia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(438,'TM','Turkmenistan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(376,'TC','Turks and Caicos Islands (UK)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(641,'UG','Uganda','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(255,'UA','Ukraine','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(424,'AE','United Arab Emirates','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(430,'AE','United Arab Emirates','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(431,'AE','United Arab Emirates','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(748,'UY','Uruguay','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(434,'UZ','Uzbekistan','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(541,'VU','Vanuatu','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(225,'VA','Vatican City State','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(734,'VE','Venezuela','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(452,'VN','Viet Nam','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(543,'WF','Wallis and Futuna (France)','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(421,'YE','Yemen','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(645,'ZM','Zambia','');");
            db.execSQL("INSERT INTO \"country_info\" VALUES(648,'ZW','Zimbabwe','');");
        }

        /**
         * Migrates from any earlier version. It always drops a fixed set of triggers and views,
         * then applies version-gated drops and column additions, then recreates missing objects
         * with createSchema and reseeds where tables were dropped. Tables that are not dropped
         * keep their rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
            // Always need for rewriting triggers
            boolean bNeedInitialData = false;
            // Set when country_info was dropped, so it is refilled after createSchema recreates
            // it.
            boolean bReInsertContries = false;

            // createSchema only adds objects that are missing, so these unconditional drops are
            // what let the current definitions of these triggers and views replace older ones on
            // every upgrade.
            db.execSQL("DROP TRIGGER IF EXISTS \"update_settings\";");
            db.execSQL("DROP VIEW IF EXISTS \"raw_app_usage_view\";");
            db.execSQL("DROP VIEW IF EXISTS \"log_view\";");
            db.execSQL("DROP TRIGGER IF EXISTS \"update_usage\";");
            db.execSQL("DROP VIEW IF EXISTS \"alert_view\";");
            
            db.execSQL("DROP VIEW IF EXISTS \"month_alert_view\";");
            
            db.execSQL("DROP TRIGGER IF EXISTS \"default_settings\";");
            db.execSQL("DROP TRIGGER IF EXISTS \"update_phone\";");
            
            // Before 73, the landscape, current-location and phone tables are reset to their
            // single default rows. Errors such as a missing table are ignored.
            if (oldversion < 73) {
                try {
                    db.execSQL("DELETE FROM \"" + LAND_SETTINGS_TABLE + "\"");
                    db.execSQL("DELETE FROM \"" + CURRENT_LOCATION_TABLE + "\"");
                    db.execSQL("DELETE FROM \"" + TEL_INFO_TABLE + "\"");
                    db.execSQL("INSERT INTO landscape_settings(\"id\",\"loc\",\"type\") VALUES (1,\"Domestic\",\"M\");");
                    db.execSQL("INSERT INTO \"current_location\" (\"id\",\"loc\") VALUES (1,\"Domestic\");");
                    db.execSQL("INSERT INTO \"current_phone\" (\"id\",\"sim_country\",\"network_country\") VALUES (1,\"\",\"\");");
                } catch (Exception e) {
                }
            }
            // Before 71, and again below for versions before 24, the country table is dropped now
            // and refilled after createSchema.
            if (oldversion < 71) {
                db.execSQL("DROP TABLE IF EXISTS \"" + COUNTRY_INFO_TABLE + "\";");
                bReInsertContries = true;
            }
            // Before 33, the application tables and both usage triggers are dropped and recreated
            // empty, so application history is lost.
            if (oldversion < 33) {
                db.execSQL("DROP TABLE IF EXISTS \"" + APP_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + RAW_APP_USAGE_TABLE + "\";");
                db.execSQL("DROP TRIGGER IF EXISTS \"update_app_usage\";");
                db.execSQL("DROP TRIGGER IF EXISTS \"update_usage\";");
            }
            if (oldversion < 31) {
                db.execSQL("DROP VIEW IF EXISTS \"alert_view\";");
                db.execSQL("DROP TRIGGER IF EXISTS \"update_app_usage\";");
            }
            // Before 29, alert history is discarded together with the triggers that write it.
            if (oldversion < 29) {
                db.execSQL("DROP TRIGGER IF EXISTS \"update_usage\";");
                db.execSQL("DROP TRIGGER IF EXISTS \"update_phone\";");
                db.execSQL("DROP TABLE IF EXISTS \"alert_history\";");
            }
            if (oldversion < 24) {
                db.execSQL("DROP TABLE IF EXISTS \"" + COUNTRY_INFO_TABLE + "\";");
                bReInsertContries = true;
            }
            // Before 23, and again before 18 below, the usage data tables are dropped, so
            // collected usage starts over.
            if (oldversion < 23) {
                db.execSQL("DROP TABLE IF EXISTS \"" + USAGE_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + RAW_APP_USAGE_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + RAW_USAGE_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + ALERTS_TABLE + "\";");
            }
            if (oldversion < 21) {
                db.execSQL("DROP VIEW IF EXISTS \"alert_view\";");
            }
            if (oldversion < 20) {
                db.execSQL("DROP TRIGGER IF EXISTS \"update_usage\";");
            }
            if (oldversion < 19) {
                db.execSQL("DROP VIEW IF EXISTS \"alert_view\";");
            }
            if (oldversion < 18) {
                db.execSQL("DROP TABLE IF EXISTS \"" + USAGE_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + RAW_APP_USAGE_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + RAW_USAGE_TABLE + "\";");
            }
            if (oldversion < 17) {
                db.execSQL("DROP TRIGGER IF EXISTS \"update_app_usage\";");
                db.execSQL("DROP TRIGGER IF EXISTS \"update_usage\";");
                db.execSQL("DROP VIEW IF EXISTS \"alert_view\";");
            }
            // Only version 11 itself drops update_phone here; older versions drop it in the next
            // block.
            if (oldversion == 11) {
                db.execSQL("DROP TRIGGER IF EXISTS \"update_phone\";");
            }
            // Before 11, the whole schema is dropped and later rebuilt and seeded as on first
            // install. The ALTER steps below are skipped because they start at version 11.
            if (oldversion < 11) {
                db.execSQL("DROP TRIGGER IF EXISTS \"update_app_usage\";");
                db.execSQL("DROP TRIGGER IF EXISTS \"update_usage\";");
                db.execSQL("DROP TRIGGER IF EXISTS \"update_phone\";");
                db.execSQL("DROP TRIGGER IF EXISTS \"default_settings\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + CURRENT_LOCATION_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + CURRENT_TYPE_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + USAGE_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + RAW_USAGE_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + RAW_APP_USAGE_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + LOCATION_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"types\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + TEL_INFO_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + COUNTRY_INFO_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"def_settings\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + SETTINGS_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + ALERTS_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"" + LAND_SETTINGS_TABLE + "\";");
                db.execSQL("DROP TABLE IF EXISTS \"day_usage\";");
                bNeedInitialData = true;
                bReInsertContries = true;
            }
            
            boolean newSettings = false;
            // settings was dropped below version 11 and alert_history below 29; createSchema
            // creates them with these columns.
            if (oldversion >= 11 && oldversion < 69) {
                // Versions 11 to 68 gain the daily slider columns. The settings table must exist
                // at these versions without these columns, or ALTER TABLE fails.
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE
                        + "\" ADD COLUMN  \"day_slider1_step\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE
                        + "\" ADD COLUMN  \"day_slider1_count\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE
                        + "\" ADD COLUMN  \"day_slider2_step\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE
                        + "\" ADD COLUMN  \"day_slider2_count\" INTEGER;");
                newSettings = true;
            }
            
            // Versions 11 to 59 gain the daily and monthly enable flags.
            if (oldversion >= 11 && oldversion < 60) {
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE + "\" ADD COLUMN  \"enable_daily\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE + "\" ADD COLUMN  \"enable_monthly\" INTEGER;");
                newSettings = true;
            }
            
            // Versions 29 to 45 gain the monthly alert columns. Existing alert rows get null month
            // bounds and monthly 0, so they count as daily alerts.
            if (oldversion >= 29 && oldversion < 46) {
                db.execSQL("ALTER TABLE \"" + ALERTS_TABLE + "\" ADD COLUMN  \"month_start\" BOOLEAN DEFAULT NULL;");
                db.execSQL("ALTER TABLE \"" + ALERTS_TABLE + "\" ADD COLUMN  \"month_end\" BOOLEAN DEFAULT NULL;");
                db.execSQL("ALTER TABLE \"" + ALERTS_TABLE + "\" ADD COLUMN  \"monthly\" BOOLEAN DEFAULT 0;");
            }
            
            // Versions 11 to 44 gain the monthly settings columns and the billing start column.
            if (oldversion >= 11 && oldversion <= 44) {
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE + "\" ADD COLUMN  \"mounth_threshold\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE + "\" ADD COLUMN  \"mounth_repeatEvery\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE + "\" ADD COLUMN  \"mounth_maxAlerts\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE + "\" ADD COLUMN  \"mounth_slider1_step\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE + "\" ADD COLUMN  \"mounth_slider1_count\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE + "\" ADD COLUMN  \"mounth_slider2_step\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE + "\" ADD COLUMN  \"mounth_slider2_count\" INTEGER;");
                db.execSQL("ALTER TABLE \"" + SETTINGS_TABLE + "\" ADD COLUMN  \"month_start\" INTEGER;");
                newSettings = true;
            }
            // When settings gained columns, def_settings is rebuilt from the default settings file
            // and its values are copied into the new columns of existing settings rows, zone by
            // zone. The daily threshold, repeatEvery and maxAlerts columns keep the user's values.
            if (newSettings) {
                // def_settings is dropped so createSchema recreates it with every column.
                // default_settings goes too, since it copies every settings column.
                db.execSQL("DROP TABLE IF EXISTS \"def_settings\";");
                db.execSQL("DROP TRIGGER IF EXISTS \"default_settings\";");
                // Create new tables
                createSchema(db);
                // Uses the default settings file (null region). This also inserts the location
                // rows again and keeps the current location.
                setDefaultSettings(db, null);
                // Only zones 0 to 4 are copied. A settings row whose location has zone 5 or higher
                // is not changed by this loop.
                for (int i = 0; i < 5; i++) {
                    db.execSQL("UPDATE \"settings\" SET \"mounth_threshold\" =  (SELECT \"mounth_threshold\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "),\"mounth_repeatEvery\" = (SELECT \"mounth_repeatEvery\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "),\"mounth_maxAlerts\" = (SELECT \"mounth_maxAlerts\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "), \"day_slider1_step\" = (SELECT \"day_slider1_step\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "), \"day_slider1_count\" = (SELECT \"day_slider1_count\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "), \"day_slider2_step\" = (SELECT \"day_slider2_step\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "), \"day_slider2_count\" = (SELECT \"day_slider2_count\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "), \"mounth_slider1_step\" = (SELECT \"mounth_slider1_step\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "), \"mounth_slider1_count\" = (SELECT \"mounth_slider1_count\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "), \"mounth_slider2_step\" = (SELECT \"mounth_slider2_step\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "), \"mounth_slider2_count\" = (SELECT \"mounth_slider2_count\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "), \"enable_daily\" = (SELECT \"enable_daily\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + "), \"enable_monthly\" = (SELECT \"enable_monthly\" from \"def_settings\" WHERE \"zone\" = "
                            + i
                            + ") where  \"settings\".\"loc\" in ( SELECT location.\"loc\" FROM location WHERE location.\"zone\" = "
                            + i + ");");
                }
            } else {
                // Without settings changes, this only recreates the dropped triggers and views and
                // any dropped tables.
                createSchema(db);
            }

            // Runs after createSchema, so the dropped country table exists again before it is
            // refilled.
            if (bReInsertContries) {
                fillCountryInfoTable(db);
            }
            // Runs only after the full rebuild for versions before 11. It comes last so the schema
            // and countries are already in place, and it seeds with the default settings file.
            if (bNeedInitialData) {
                setInitialData(db, null);
            }
        }

    }

}
