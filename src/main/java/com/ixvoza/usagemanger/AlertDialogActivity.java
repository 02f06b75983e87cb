/*
 * Shows a one-button alert in a bare full-screen activity, with its title and message taken from
 * the launching intent's extras. The activity hands those extras to a nested dialog fragment. The
 * fragment calls back into the activity when OK is pressed or the dialog is cancelled. Either
 * callback finishes the activity, and OK may first open MobileUsage, passing on a chosen tab.
 */
package com.ixvoza.usagemanger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class AlertDialogActivity  extends FragmentActivity {	

	public static final String MESSAGE = "message";
	public static final String TITLE = "title";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    FragmentManager fm = getSupportFragmentManager();
	    if (fm != null) {
	        // requestWindowFeature must run before any content is set, which is why it comes this
	        // early in onCreate.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	        Bundle bundle = getIntent().getExtras();
	        // The intent extras become the fragment's arguments, so they are restored with the
	        // fragment when it is recreated; a recreated activity shows that restored one.
	        if (savedInstanceState == null)
	            MyAlertDialogFragment.newInstance(bundle).show(fm, "dialog");
	    }
	}
	
	public static class MyAlertDialogFragment extends DialogFragment {

        public static MyAlertDialogFragment newInstance(Bundle bundle) {
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            frag.setArguments(bundle);
            return frag;
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	// The arguments are the launching intent's extras; a missing TITLE or MESSAGE key
        	// leaves that part blank.
        	Bundle bundle = getArguments();
            return new AlertDialog.Builder(getActivity())
            .setTitle(bundle.getString(TITLE))
            .setMessage(bundle.getString(MESSAGE))
            .setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((AlertDialogActivity)getActivity()).doPositiveClick();
                    }
                }
            ).create();
        }
        
        /**
         * Reached when the dialog is dismissed by back or an outside touch rather than OK;
         * getActivity() is cast, so this fragment only works hosted by AlertDialogActivity.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
        	((AlertDialogActivity)getActivity()).doCancel();
        }
	}
	
    public void doPositiveClick() {
        Log.d("FragmentAlertDialog", "Positive click!");
        // With no "foreground" extra the default true opens MobileUsage; a tab of 0 is the default
        // and is not forwarded, e.g. tab=2 gives MobileUsage the extra tab=2.
        if (getIntent()!=null && getIntent().getBooleanExtra("foreground", true)){
        	Intent intent = new Intent();
			intent.setClass(this, MobileUsage.class);	 
			if (getIntent().getIntExtra("tab", 0)!=0)		
					intent.putExtra("tab", getIntent().getIntExtra("tab", 0));
			startActivity(intent);
        }
		finish();
    }
    
    public void doCancel() {
    	 Log.d("FragmentAlertDialog", "Cancel");
    	 finish();
    }
    
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
    
}
