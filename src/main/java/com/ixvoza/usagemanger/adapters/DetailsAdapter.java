/*
 * Feeds three tabs of ApplicationsUsageFragment, each built from a copy of the caller's bundle
 * plus a "filter" string chosen by tab position. Fragments are cached by position, so repeated
 * getItem calls for a tab return the same instance.
 */
package com.ixvoza.usagemanger.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.ixvoza.usagemanger.fragments.ApplicationsUsageFragment;

import java.util.HashMap;

public class DetailsAdapter extends BaseAdapter {

    Bundle b;
    
    public DetailsAdapter(Fragment fm, Bundle b, Context context) {
        super(fm, context);
        this.b = b;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        
        // Reusing the cached instance keeps a single fragment per tab across getItem calls.
        if (hash.containsKey(position)) {
            f = hash.get(position);
        } else {
            f = new ApplicationsUsageFragment() ;
            // The copy lets each tab add its own filter without changing b or the arguments of the
            // other tabs.
            Bundle params = new Bundle(b);
            params.putString("filter", getFilter(position));
            f.setArguments(params);            
            hash.put(position, f);
        }

        return f;
    }

    
    /**
     * Tab 0 gets an empty filter, tab 1 a condition for direction other than 'S', and tab 2 one
     * for direction 'S'; any other position falls back to the empty string.
     */
    String getFilter(int position) {
         String s = "" ;
         
            switch (position) {
                case 0:
                    s = "";
                    break;
                case 1:
                    s = "direction != 'S'";
                    break;
                case 2:
                    s = "direction = 'S'";
                    break;
            }
        
        return s;
    }
    
    /**
     * Keyed by tab position; destroyItem only calls super, so entries stay in the map.
     */
    HashMap<Integer, Fragment> hash = new HashMap<>();

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
    
    

}
