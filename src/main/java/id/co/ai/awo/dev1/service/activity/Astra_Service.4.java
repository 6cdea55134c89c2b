package id.co.ai.awo.dev1.service.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.ScrollViewListener;
import com.cyrotor.android.lib.Utility;
import com.ocpsoft.pretty.time.Duration;
import com.ocpsoft.pretty.time.PrettyTime;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.MyBooking;
import id.co.ai.awo.dev1.service.bean.MyHistory;
import id.co.ai.awo.dev1.service.bean.MyReminder;
import id.co.ai.awo.dev1.service.bean.MyVehicle;
import id.co.ai.awo.dev1.service.bean.User;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

@SuppressLint("NewApi")
public class Astra_Service extends AWOBasicActivity implements ScrollViewListener {
    private Gallery galleryBooking;
    protected List<MyHistory> historyList;
    private LinearLayout linear_service_reminder;
    protected List<MyReminder> list_reminder;
    private User user;
    private List<MyVehicle> _list;
    private int currentIndex;
    private String brand;
    private String vin;
    private String stnkNo;
    protected int count_reminder;
    Timer t;
    final Handler updateHandler;

    /**
     * Reloads up to five reminders for vin, newest reminderId first, then rebuilds their rows.
     * Returns true only if at least one reminder was loaded. Any exception is swallowed and the
     * method returns false.
     */
    public boolean loadMyReminder() {
        boolean b = false;
        DBHelper dbAdapter = DBHelper.getDBAdapterInstance(this);
        try {
            // The list is replaced before the query runs, so a failed read leaves it empty rather
            // than holding the previous vehicle's reminders.
            list_reminder = new ArrayList<MyReminder>();
            // make sure the db is not closed.
            dbAdapter.openDataBase();

            // If vin is null, String.valueOf passes the text "null" as the argument, so the query
            // searches for that text instead of throwing.
            Cursor c = dbAdapter.selectRecordsFromDB("t_service_reminder",null,"vin = ?",new String[] { String.valueOf(vin) },null, null, "reminderId desc");
            Log.e("devlog", "loadMyReminder:t_service_reminder=>"+c.getCount());
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    int i = 0;
                    // only the five newest reminders are kept
                    do {
                        if (i < 5) {
                            MyReminder _obj = new MyReminder();
                            _obj.reminderId = c.getString(c.getColumnIndex("reminderId"));
                            _obj.read = c.getString(c.getColumnIndex("read"));
                            _obj.messageAlert = c.getString(c.getColumnIndex("messageAlert"));

                            list_reminder.add(_obj);
                            i++;
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
                dbAdapter.close();
            }
            if (list_reminder != null) {
                logCat("loadMyReminder reminder size:" + list_reminder.size());
            }
            logCat("loadMyReminder count_reminder:" + count_reminder);
            addReminderView();
            updateListViewServiceReminderLayoutAddview();

            if (list_reminder.size()>0) {
                b=true;
            } else {
                b=false;
            }
        } catch (Exception e) { e.printStackTrace(); }
        return b;
    }

    /**
     * Loads the non-cancelled bookings for the user's email and stnkNo, oldest serviceDate first.
     * Email and status are compared case-insensitively. Returns true only if at least one booking
     * is found.
     */
    public boolean loadMyBooking() {
        boolean b = false;
        DBHelper dbAdapter= DBHelper.getDBAdapterInstance(this);
        try {
            // make sure the db is not closed.
            dbAdapter.openDataBase();

            StringBuffer query = new StringBuffer();
            query.append(
                    "select stnkNo, serviceOrderNo, branchName, area, address, serviceDate, serviceType, description, email, status from t_booking_service "+
                            "where upper(email) = upper(?) and stnkNo = ?  "+
                            "and upper(status) <> 'CANCELED' order by serviceDate ASC"
            );


            // This local list hides the field _list and only feeds the gallery, so the vehicle
            // list is left untouched.
            List<MyBooking> _list = new ArrayList<MyBooking>();
            Cursor c = dbAdapter.selectRecordsCursor(query.toString(),
                    new String[] { String.valueOf(user.getEmail()), String.valueOf(stnkNo) });
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    Log.i(this.getClass().getName(), "loadMyBooking. Found record. stnkNo: "+stnkNo);
                    do {
                        MyBooking _obj = new MyBooking();

                        _obj.stnkNo = c.getString(c.getColumnIndex("stnkNo"));
                        _obj.serviceOrderNo = c.getString(c.getColumnIndex("serviceOrderNo"));
                        _obj.branchName = c.getString(c.getColumnIndex("branchName"));
                        _obj.area = c.getString(c.getColumnIndex("area"));
                        _obj.address = c.getString(c.getColumnIndex("address"));
                        _obj.serviceDate = c.getString(c.getColumnIndex("serviceDate"));
                        _obj.serviceType = c.getString(c.getColumnIndex("serviceType"));
                        _obj.description = c.getString(c.getColumnIndex("description"));
                        _obj.email = c.getString(c.getColumnIndex("email"));
                        _obj.status = c.getString(c.getColumnIndex("status"));

                        _list.add(_obj);
                    } while (c.moveToNext());
                } else {
                    Log.i(this.getClass().getName(), "loadMyBooking. No record, stnkNo: "+stnkNo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

            // The adapter is set even for an empty list, so bookings from an earlier load do not
            // stay on screen.
            galleryBooking.setAdapter(new MyBookingAdapter(this, R.layout.mybooking_row, _list));
            updateGalleryBookingLayout();

            // select the upcoming booking closest to now
            int nonLateIndex=-1;
            // Pairs a booking's position in _list with its delta, so the winner can be mapped back
            // to a gallery position.
            class BufferLong {
                private int index;
                private long value;
            }
            List<BufferLong> _buffer = new ArrayList<BufferLong>();
            for (int i=0; i < _list.size(); i++) {

                MyBooking _data = _list.get(i);
                Date now = new Date();
                PrettyTime t = new PrettyTime(now);
                // serviceDate must be in the "yyyy-MM-dd HH:mm:ss" form for the delta to be
                // measured.
                Date then = Utility.String2Date(_data.serviceDate, "yyyy-MM-dd HH:mm:ss");
                Duration d = t.approximateDuration(then);
                // Only bookings with a delta of zero or more are candidates; bookings with a
                // negative delta are never preselected.
                if (d.getDelta() >= 0) {
                    BufferLong _bl = new BufferLong();
                    _bl.index = i;
                    _bl.value = d.getDelta();
                    _buffer.add(_bl);
                }
            }
            // Picks the smallest non-negative delta, and the strict "<" keeps the earlier booking
            // on a tie. For example, deltas 7, 3 and 3 at list indexes 0, 2 and 4 select index 2.
            if (_buffer.size() > 0) {
                nonLateIndex = _buffer.get(0).index;
                long val = _buffer.get(0).value;

                for (int i=1; i < _buffer.size(); i++) {
                    BufferLong _bl = _buffer.get(i);
                    if (_bl.value < val) {
                        nonLateIndex = _bl.index;
                        val = _bl.value;
                    }
                }
            }
            // When no booking is upcoming, the gallery keeps whatever selection the new adapter
            // gives it.
            if (nonLateIndex > -1) {
                galleryBooking.setSelection(nonLateIndex, true);
            }
            if (_list.size() > 0) {
                b=true;
            } else {
                b=false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return b;
    }

	/**
	 * Rebuilds historyList for vin, newest serviceDate first, with each entry's operations and
	 * materials, and resets currentIndex to 1.
	 */
	public boolean loadMyHistory() {
	    boolean b = false;
        DBHelper dbAdapter= DBHelper.getDBAdapterInstance(this);
        try {
            // make sure the db is not closed.
            dbAdapter.openDataBase();
            historyList = new ArrayList<MyHistory>();
            currentIndex=1;
            
            StringBuffer query = new StringBuffer();
            query.append("select * from t_service_history where vin = ? order by serviceDate DESC");
            
            Cursor c = dbAdapter.selectRecordsCursor(query.toString(), new String[] { String.valueOf(vin) });
            Log.e("devlog", "loadMyHistory:t_service_history=>"+c.getCount());
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        MyHistory _obj = new MyHistory();
                        _obj.branchName = c.getString(c.getColumnIndex("branchName"));
                        _obj.colorSign = c.getString(c.getColumnIndex("colorSign"));
                        _obj.kilometer = c.getString(c.getColumnIndex("kilometer"));
                        _obj.lastModifiedDate = c.getString(c.getColumnIndex("lastModifiedDate"));
                        _obj.notes = c.getString(c.getColumnIndex("notes"));
                        _obj.pkbId = c.getString(c.getColumnIndex("pkbId"));
                        
                        StringBuffer query_operation = new StringBuffer();
                        query_operation.append("select * from t_service_operation where pkbId = ? ");
                        Cursor c_operation = dbAdapter.selectRecordsCursor(query_operation.toString(), new String[] { String.valueOf(_obj.pkbId) });
                        
                        // The operation and material lists are created only when the entry has at
                        // least one operation. Materials from all operations are flattened into
                        // one list per history entry, in operation order.
                        if (c_operation.getCount()>0 && c_operation.moveToFirst()) {
                            _obj.operationAmount = new ArrayList<String>();
                            _obj.operationDesc = new ArrayList<String>();
                            _obj.pkbOperationId = new ArrayList<String>();
                            
                            _obj.materialAmount = new ArrayList<String>();
                            _obj.materialDesc = new ArrayList<String>();
                            _obj.pkbMaterialId = new ArrayList<String>();
                            
                            do {
                                _obj.operationAmount.add(c_operation.getString(c_operation.getColumnIndex("operationAmount")));
                                _obj.operationDesc.add(c_operation.getString(c_operation.getColumnIndex("operationDesc")));
                                _obj.pkbOperationId.add(c_operation.getString(c_operation.getColumnIndex("pkbOperationId")));
                                
                                StringBuffer query_material = new StringBuffer();
                                query_material.append("select * from t_service_material where pkbOperationId = ? ");
                                Cursor c_material = dbAdapter.selectRecordsCursor(query_material.toString(), new String[] { String.valueOf(c_operation.getString(c_operation.getColumnIndex("pkbOperationId"))) });
                                
                                if (c_material.getCount()>0 && c_material.moveToFirst()) {
                                    do {
                                        _obj.materialAmount.add(c_material.getString(c_material.getColumnIndex("materialAmount")));
                                        _obj.materialDesc.add(c_material.getString(c_material.getColumnIndex("materialDesc")));
                                        _obj.pkbMaterialId.add(c_material.getString(c_material.getColumnIndex("pkbMaterialId")));
                                    } while (c_material.moveToNext());
                                    c_material.close();
                                }
                                
                            } while (c_operation.moveToNext());
                            c_operation.close();
                        }
                        
                        // The remaining history fields are read after the nested queries. Those
                        // queries use their own cursors, so c still points at the same row.
                        _obj.serviceAdvisorName = c.getString(c.getColumnIndex("serviceAdvisorName"));
                        _obj.serviceDate = c.getString(c.getColumnIndex("serviceDate"));
                        _obj.serviceDeliveryTime = c.getString(c.getColumnIndex("serviceDeliveryTime"));
                        _obj.serviceNo = c.getString(c.getColumnIndex("serviceNo"));
                        _obj.serviceStatus = c.getString(c.getColumnIndex("serviceStatus"));
                        _obj.totalAmount = c.getString(c.getColumnIndex("totalAmount"));
                        _obj.vin = c.getString(c.getColumnIndex("vin"));


                        historyList.add(_obj);
                    } while (c.moveToNext());
                    logCat("historyList size: " + historyList.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
            addHistoryView();
            updateListViewServiceHistoryLayoutAddview();
            if(_list!=null)
	        if (_list.size()>0) {
	            b=true;
	        } else {
	            b=false;
	        }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return b; 
	}

    /**
     * The work runs later on updateHandler's thread, so the true returned here says nothing about
     * whether it succeeded.
     */
    public boolean loadMyStatus() {
        updateHandler.sendEmptyMessage(10);
        return true;
    }

    /**
     * Clears the container first, so repeated calls replace the rows instead of adding duplicates.
     */
    private void addReminderView() {
        linear_service_reminder.removeAllViews();
        if(list_reminder==null){
            return;
        }
        for (int i = 0; i < list_reminder.size(); i++) {
            TableLayout tmp = new TableLayout(getApplicationContext());
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.myreminder_row, null);
            MyReminder data = list_reminder.get(i);
            TextView tv_reminder = (TextView) itemView.findViewById(R.id.tv_reminder);
            tv_reminder.setText((data.messageAlert));//header
            RelativeLayout rl_row = (RelativeLayout) itemView.findViewById(R.id.rl_row);

            String reminderId = data.reminderId;
            // "0" marks an unread reminder, which is shown in bold with the unread backgrounds.
            if (data.read.equals("0")) {
                logCat("addReminderView: New reminder id: "+reminderId);
                tv_reminder.setTypeface(null, Typeface.BOLD);
                // A single row gets both top and bottom corners rounded. Otherwise the first row
                // is rounded on top, the last on the bottom and middle rows not at all.
                if (list_reminder.size()==1) {
                    rl_row.setBackgroundResource(R.drawable.reminderlist_unread_topbottomround_bg);
                } else {
                    if (i==0) {
                        logCat("Unread. list_reminder.size():" + list_reminder.size());
                        rl_row.setBackgroundResource(R.drawable.reminderlist_unread_topround_bg);
                    } else if (i == list_reminder.size() - 1) {
                        rl_row.setBackgroundResource(R.drawable.reminderlist_unread_bottomround_bg);
                    } else {
                        rl_row.setBackgroundResource(R.drawable.reminderlist_unread_bg);
                    }
                }
            } else {
                logCat("addReminderView: Old reminder.");
                tv_reminder.setTypeface(null, Typeface.NORMAL);
                if (list_reminder.size()==1) {
                    rl_row.setBackgroundResource(R.drawable.reminderlist_read_topbottomround_bg);
                } else {
                    if (i==0) {
                        logCat("Read. list_reminder.size():" + list_reminder.size());
                        rl_row.setBackgroundResource(R.drawable.reminderlist_read_topround_bg);
                    } else if (i == list_reminder.size() - 1) {
                        rl_row.setBackgroundResource(R.drawable.reminderlist_read_bottomround_bg);
                    } else {
                        rl_row.setBackgroundResource(R.drawable.reminderlist_read_bg);
                    }
                }
            }
            
            linear_service_reminder.addView(itemView);
            // The listener goes on the whole container, not on each row, and each pass replaces
            // the previous one, so a tap anywhere in the reminder list opens a new booking for the
            // current vehicle.
            linear_service_reminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open a new booking from the reminder list
                    addBooking(stnkNo,brand,"","");
                }
            });

        }
    }
    
    /**
     * Appends another batch of history and advances currentIndex. It must be called after
     * loadMyHistory has created historyList and reset the index to 1.
     */
    public void addHistoryList(List<MyHistory> _list) {
        this.historyList.addAll(_list);
        currentIndex++;
    }
}
