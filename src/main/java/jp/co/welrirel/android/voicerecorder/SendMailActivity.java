/*
 * Opens a mail-sending intent passed in EXTRA_INTENT. onCreate first tries a direct launch through
 * setClassNameIfResolvable, then falls back to findCommonMailActivities, which keeps only
 * activities that both handle a mailto: SENDTO and resolve the target intent. The surviving list
 * goes to the inherited initResolver as the choices to offer. When no list can be built, a toast
 * is shown and the activity ends. Each early exit calls super.onCreate before finish.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SendMailActivity extends AppChooserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // Intent check.
        Parcelable target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        // Covers a missing extra as well: null is not an instance of Intent, so the activity logs
        // and ends.
        if (target instanceof Intent == false) {
        	Log.w("SendMailActivity", "Target is not intent: " + target);
        	super.onCreate(null);
        	finish();
        	return;
        }
        // Application launch when built-in application is set.
        Intent targetIntent = (Intent) target;
        String className = "";
        String packageName = "";
        // With both names empty, the direct launch happens only when a resolved activity's class
        // name equals the empty string.
        if (setClassNameIfResolvable(targetIntent, packageName, className)) {
            try {
                // Class name is set.
            	super.onCreate(null);
                startActivity(targetIntent);
                finish();
            }
            catch (ActivityNotFoundException e) {
                // A failed launch is only logged; the method then returns without calling finish.
                Log.w("MailBootTestActivity", e);
            }
            return;
        }
        // Find common mail application activity.
        ArrayList<ResolveInfo> common = findCommonMailActivities(targetIntent);
        // Only a null result reaches this branch; a non-null but empty list from
        // findCommonMailActivities goes on to initResolver.
        if (common == null) {
        	super.onCreate(null);
        	// Advise that is not set a target application.
    		Toast.makeText(this, R.string.dialog_select_non_app, Toast.LENGTH_LONG).show();
    		finish();
            return;
        }
        
        // Send mail application can be used.
        super.initResolver(savedInstanceState,
        					targetIntent,
        					getResources().getText(R.string.str_play_e_mail),
        					null,
        					common,
        					false);
    }
    
    /**
     * Find common mail application.
     * @param targetIntent Target application to be started.
     * @return Common mail application.
     */
    private ArrayList<ResolveInfo> findCommonMailActivities(Intent targetIntent) {
    	ArrayList<ResolveInfo> availableActivities = new ArrayList<ResolveInfo>();
    	
    	PackageManager pm = getPackageManager();

    	// Probe intent used to list every activity that can compose mail to a mailto: address.
    	Intent testIntent = new Intent(Intent.ACTION_SENDTO);
        testIntent.setData(Uri.parse("mailto:"));

        List<ResolveInfo> sendMailActivities = pm.queryIntentActivities(testIntent,
        																PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> activities = pm.queryIntentActivities(targetIntent, PackageManager.MATCH_DEFAULT_ONLY);
        
        if (sendMailActivities == null || activities == null) {
        	availableActivities = null;
        }
        else if (sendMailActivities.size() != 0 && activities.size() != 0) {
        	int send_size = sendMailActivities.size();
        	int size      = activities.size();
        	// Intersects the two lists by activity class name alone and keeps the order of the
        	// mail list; for example, mail handlers [A.Compose, B.Send] and target handlers
        	// [B.Send, C.Share] give [B.Send]. The break adds each mail entry at most once.
        	for (int i = 0; i < send_size; i++) {
        		ResolveInfo tmp = sendMailActivities.get(i);
        		String className = tmp.activityInfo.name;

        		for (int j = 0; j < size; j++) {
        			if (className.equals(activities.get(j).activityInfo.name)) {
        				availableActivities.add(tmp);
        				break;
        			}
        		}
        	}
        }
        else {
        	// Either query being empty yields null rather than an empty list.
        	availableActivities = null;
        }
        
    	return availableActivities;
    }
    
    /**
     * Set component name when built-in application component is present.
     * @param targetIntent Target application for start.
     * @param packageName Package name.
     * @param className Class name.
     * @return true: Target application is set, false: Target application is not set.
     */
    private boolean setClassNameIfResolvable(Intent targetIntent, String packageName, String className) {
    	boolean result = false;
    	
        // All three inputs must be non-null; otherwise false is returned and the intent is left
        // untouched.
        if (targetIntent != null && packageName != null && className != null) {
			PackageManager pm = getPackageManager();
	  		List<ResolveInfo> activities = pm.queryIntentActivities(targetIntent,
					  																PackageManager.MATCH_DEFAULT_ONLY);
			if (activities != null) {
				int size = activities.size();
				if (size != 0) {
					// Search if built-in application can be started.
				    for (int i = 0; i < size; i++) {
				        String target = activities.get(i).activityInfo.name;
				        if (className.equals(target)) {
				        	targetIntent.setClassName(packageName, className);
				        	result = true;
				            break;
				        }
				    }
				}
			}
        }
        return result;
    }
}
