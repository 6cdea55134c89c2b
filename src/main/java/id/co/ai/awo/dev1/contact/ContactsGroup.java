/*
 * Hosts a back stack of child activities inside one window, starting with the main map. push
 * starts a child through the LocalActivityManager and, when a window comes back, records its id
 * and shows that window; pop, reached by Back or by a finishing child, destroys the top child and
 * restarts the one below. The stack is the shared state and is created in onCreate before the
 * first push. Results from the branch and POI screens arrive in onActivityResult, where a login
 * result is broadcast as a tab update.
 */
package id.co.ai.awo.dev1.contact;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.util.Stack;

public class ContactsGroup extends ActivityGroup {

    /**
     * Request codes that the map overlays pass to startActivityForResult and that onActivityResult
     * matches.
     */
    public static int BRANCH_INFO = 1;
    public static int BRANCH_NEARBY = 2;
    public static int NATIONAL_MAP = 3;
	public static int POI_INFO = 4;

    private Stack<String> stack;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (stack == null) {
			stack = new Stack<String>();
		}

		// If the root fails to start, push shows ErrorActivity in its place.
		push("FirstStackActivity",
				new Intent(this, MainMapActivity.class));
	}

	@Override
	public void finishFromChild(Activity child) {
		// A child that finishes is handled the same way as Back.
		pop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pop();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}	
	
	/**
	 * When the start throws and no fallback applies, window stays null, so neither the stack nor
	 * the shown view changes.
	 */
	public void push(String id, Intent intent) {
		Window window = null;
		try {
			window = getLocalActivityManager().startActivity(id,
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} catch (Exception e) {
			e.printStackTrace();
			getLocalActivityManager().destroyActivity(id, true);
			// Only the root id and the nearby id get feedback: an error screen for the first, a
			// dialog for the second.
			if (id.equalsIgnoreCase("FirstStackActivity")) {
				Intent _i = new Intent(this, ErrorActivity.class);
				_i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				_i.putExtra("msg", getString(R.string.msg_error_googlemap));
				window = getLocalActivityManager().startActivity(
						"ErrorActivity", _i);
			}
			else if(id.equalsIgnoreCase("BRANCH_NEARBY_CODE"))
			{
				Utility.showDialogError(this, getString(R.string.msg_error_location));
			}
		}
		if (window != null) {
			stack.push(id);
			setContentView(window.getDecorView());
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		getLocalActivityManager();

		if(resultCode == RESULT_OK) {
			if(requestCode == BRANCH_INFO || requestCode == BRANCH_NEARBY) {
				// A login reported by a branch screen is broadcast as action.alltabs, with its
				// action extra set to service.update.
				if(data.getAction().equals("service.login")) {
					Intent i = new Intent();
			        i.setAction("action.alltabs");
			        i.putExtra("action", "service.update");
			        sendBroadcast(i);
				}
			} else if(requestCode == NATIONAL_MAP) {
				System.out.println("Map Area");
			} else if (requestCode == POI_INFO) {
				System.out.println("Poi Info");
			}
		}
	}

    public void pop() {
		String markerLogo = "";
    	// With nothing stacked, only the exit prompt is shown.
    	if(stack.size() < 1) {
    		confirmExit(Constan.getApp().toString());
    		return;
    	}

    	LocalActivityManager manager = getLocalActivityManager();

		boolean showNearBy = false;
		// The map's return and marker extras are read before the top is destroyed; e.g. a return
		// of "nearby" sets showNearBy.
		if (stack.peek().equalsIgnoreCase("NATIONAL_MAP_CODE")) {
			Intent lastIntent = manager.getActivity(stack.peek()).getIntent();
			String ret = lastIntent.getStringExtra("return");
			markerLogo = lastIntent.getStringExtra("marker");
			showNearBy = ret != null && ret.equalsIgnoreCase("nearby") ? true : false;
		}

    	// The root is never destroyed here; a single entry means ask the user whether to exit.
    	if (stack.size() == 1) {
    		confirmExit(Constan.getApp().toString());
    	} else {
    		manager.destroyActivity(stack.pop(), true);
    		if (stack.size() > 0) {
    			try {
		    		Intent lastIntent = manager.getActivity(stack.peek()).getIntent();
		    		// The child below is restarted with its own last intent so that its window can
		    		// be shown again.
		    		Window newWindow = manager.startActivity(stack.peek(), lastIntent);
		    		setContentView(newWindow.getDecorView());
					if (showNearBy) {
						// The restored child is cast to MainMapActivity; any failure in this block
						// falls back to the exit prompt.
						MainMapActivity mma = (MainMapActivity) manager.getActivity(stack.peek());
						mma.showNearBy(markerLogo);
					}
    			} catch(Exception e) {
    				confirmExit(Constan.getApp().toString());
    			}
    		}
    	}
    }
    
	@Override
	protected void onResume() {
		// Checked on every resume; the alert's OK button only closes it.
		if(!Utility.checkConnection(this))
		{
			AlertDialog d = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getResources().getString(android.R.string.dialog_alert_title))
					.setMessage(getResources().getString(R.string.msg_somethingwrong))
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {

									return;
							    }
							}).create();
			d.show();
		}
		super.onResume();
	}
		
	/**
	 * The message is picked by comparing the argument to "Auto2000" ignoring case; Yes calls the
	 * three static helpers and then finishes, while No just closes the dialog.
	 */
	public void confirmExit(String isAuto2000) {
        AlertDialog d = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(android.R.string.dialog_alert_title))
                .setMessage(isAuto2000.equalsIgnoreCase("Auto2000") ? R.string.confirm_exit_auto2000 : R.string.confirm_exit_awo)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                		AstraApplication.getLoggedFlag(ContactsGroup.this); 
                		Utility.getUserEmail(ContactsGroup.this);
                		Utility.getPushDevice(ContactsGroup.this);
						finish();
                        return;
                    }
                })
                .setNegativeButton("No", null)
                .create();
        d.show();
    }
}
