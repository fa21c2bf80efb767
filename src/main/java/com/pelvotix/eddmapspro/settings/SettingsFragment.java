/*
 * Backs the settings screen: it binds preference switches and the unit selector to SharedPrefs,
 * shows record counts from Data, and offers actions to refresh lists, export pending records, sign
 * out and delete the account. Network calls run off the main thread, through RxJava observables on
 * the io scheduler or through AsyncTask subclasses, and their results return to the main thread to
 * update progress bars, toasts and views. The context captured in onAttach is read by almost every
 * handler and by both inner tasks. Sign-out and account deletion both end in onLogOut, which
 * clears the stored user and restarts MainActivity as a fresh task. Turning the reminder on walks
 * a permission chain, notification permission and then exact-alarm permission, before a daily
 * alarm is scheduled.
 */
package com.pelvotix.eddmapspro.settings;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseFragment;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.model.ContestReview;
import com.pelvotix.eddmapspro.data.model.CustomPackage;
import com.pelvotix.eddmapspro.data.model.DataPackage;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.data.model.ProjXSub;
import com.pelvotix.eddmapspro.data.model.Project;
import com.pelvotix.eddmapspro.data.model.Review;
import com.pelvotix.eddmapspro.data.model.Revisit;
import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;
import com.pelvotix.eddmapspro.data.model.StateList;
import com.pelvotix.eddmapspro.data.provider.ProjectProvider;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.help.HelpActivity;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.login.LoginActivity;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.notification.AlarmNotificationReceiver;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.FormUtils;
import com.pelvotix.eddmapspro.util.PermissionUtils;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";
    /**
     * Set in onAttach and never cleared. Click handlers, Rx subscribers, activity-result callbacks
     * and both inner AsyncTasks all read it.
     */
    private Context context;
    ProgressBar stateProg,subjectProg,projectProg;
    TextView loginUserValueView;
    TextView versionView,mappingsCountView,revisitsCountView,pMappingsCountView,pRevisitsCountView;
    TextView currentMappingsCountView, currentRevisitsCountView;
    TextView currentMappingsLabel, currentRevisitsLabel;
    SwitchCompat switchCameraSave, switchReminder;
    SegmentedGroup unitGroup;

    /**
     * Filled by the inject override below. onCreateView reads both fields straight away, so
     * injection has to happen before the view is created.
     */
    @Inject Data data;
    @Inject SharedPrefs prefs;

    private LinearLayout exportDataView;
    private ProgressBar exportDataProgress;
    /**
     * Non-null while a sign-out request is in flight. onLoginUserClicked uses it to ignore a
     * second tap, and onPostExecute and onCancelled reset it so a later attempt can run.
     */
    private UserLogOutTask mAuthTask = null;
    /**
     * Created by showProgress and dismissed and nulled by hideProgress.
     */
    private ProgressDialog progressDialog;

    private SwitchCompat switchAutoUpload;

    @Override
    public void onAttach(Context context) {
        // Stored before super so the context is available to anything that runs from the base
        // class's attach logic.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected below are never called
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        loginUserValueView = (TextView)view.findViewById(R.id.login_user_value);
        versionView = (TextView)view.findViewById(R.id.version);
        switchCameraSave = (SwitchCompat) view.findViewById(R.id.switch1);
        stateProg = (ProgressBar)view.findViewById(R.id.stateProgress);
        subjectProg = (ProgressBar)view.findViewById(R.id.subjectProgress);
        mappingsCountView=view.findViewById(R.id.mappings_count);
        revisitsCountView=view.findViewById(R.id.revisits_count);
        pMappingsCountView=view.findViewById(R.id.pending_mappings_count);
        pRevisitsCountView=view.findViewById(R.id.pending_revisits_count);
        currentMappingsCountView=view.findViewById(R.id.current_mappings_count);
        currentRevisitsCountView=view.findViewById(R.id.current_revisits_count);
        currentMappingsLabel = view.findViewById(R.id.mappingYearLabel);
        currentRevisitsLabel = view.findViewById(R.id.revisitYearLabel);
        switchReminder = view.findViewById(R.id.switchReminder);
        unitGroup = view.findViewById(R.id.unit_type);
        projectProg = view.findViewById(R.id.projectProgress);
        exportDataView= view.findViewById(R.id.export_data);
        exportDataProgress= view.findViewById(R.id.export_data_progress);
        switchAutoUpload = view.findViewById(R.id.switchAutoUpload);

        view.findViewById(R.id.about_privacy).setOnClickListener(this::onPrivacyClicked);
        view.findViewById(R.id.feedback).setOnClickListener(this::onFeedbackClicked);
        view.findViewById(R.id.state).setOnClickListener(this::onStateRefreshClicked);
        view.findViewById(R.id.project).setOnClickListener(this::onProjectRefreshClicked);
        view.findViewById(R.id.subject).setOnClickListener(this::onSubjectRefreshClicked);
        view.findViewById(R.id.login_user).setOnClickListener(this::onLoginUserClicked);

        // This listener is registered before unitGroup.check runs further down. The initial check
        // therefore fires onUnitTypeChanged, which writes back the value just read from
        // metric_unit.
        unitGroup.setOnCheckedChangeListener(this::onUnitTypeChanged);

        // app info
        String appVersionName = "2.4.8";
        int appVersionCode = 95;
        String appVersionStage = "prod";
        // With the values above the text reads "2.4.8 (95), prod".
        versionView.setText(String.format(Locale.US, "%s (%s), %s", appVersionName, appVersionCode, appVersionStage));

        //update record counts
        mappingsCountView.setText(String.valueOf(data.getMappingCount()));
        revisitsCountView.setText(String.valueOf(data.getRevisitCount()));
        pMappingsCountView.setText(String.valueOf(data.getPendingMappingCount()));
        pRevisitsCountView.setText(String.valueOf(data.getPendingRevisitCount()));

        // The year comes from the device calendar at the moment the view is built.
        currentMappingsLabel.setText(String.format(Locale.US, "Mappings in %s", Calendar.getInstance().get(Calendar.YEAR)) );
        currentRevisitsLabel.setText(String.format(Locale.US, "Revisits in %s", Calendar.getInstance().get(Calendar.YEAR)) );

        currentMappingsCountView.setText(String.valueOf(data.getMappingCountCurrentYear()));
        currentRevisitsCountView.setText(String.valueOf(data.getRevisitCountCurrentYear()));

        // setChecked runs before the listener is attached, so restoring the saved state does not
        // write the preference back.
        switchCameraSave.setChecked(prefs.get("camera_save", false));
        switchCameraSave.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            prefs.put("camera_save", isChecked);
        });

        // The listener is attached after the restore here too. Otherwise a saved true would re-run
        // notificationChanged and could raise permission prompts every time the view is created.
        switchReminder.setChecked(prefs.get("notification", false));
        switchReminder.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            notificationChanged(isChecked);
        });

        if(prefs.get("metric_unit",false)) {
            unitGroup.check(R.id.metric);
        } else {
            unitGroup.check(R.id.standard);
        }

        // The switch is hidden, but its saved state is still loaded and its listener still wired
        // below.
        switchAutoUpload.setVisibility(View.GONE);

        switchAutoUpload.setChecked(prefs.get("auto_upload", false));
        switchAutoUpload.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            prefs.put("auto_upload", isChecked);
        });

        exportDataView.setOnClickListener(v -> {
            exportRecords();
        });

        view.findViewById(R.id.account_delete).setOnClickListener(this::deleteButtonClicked);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user line is refreshed on every resume, so it reflects a change of account made on
        // another screen.
        populateValues();
    }

    //set user details
    private void populateValues() {
        // getLoginUser reads the account on the io scheduler and hands it to setLoginUser on the
        // main thread.
        getLoginUser(this::setLoginUser);
    }

    /**
     * Any other id, such as -1 when the group is cleared, leaves metric_unit unchanged.
     */
    void onUnitTypeChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.standard) {
            prefs.put("metric_unit", false);
        } else if (checkedId == R.id.metric) {
            prefs.put("metric_unit", true);
        }
    }

    public void onPrivacyClicked(View view) {
        startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
    }

    // refresh project list
    public void onProjectRefreshClicked(View view){
        projectProg.setVisibility(View.VISIBLE);
        // syncProjects emits a Boolean. A false result adds a toast asking the user to log in
        // again, and the "Project list updated" toast follows in both cases.
        ProjectProvider.getInstance(context)
                .syncProjects()
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if(!result){
                        Toast.makeText(context, "Please try login again to get up-to date "+
                                        "project list",
                                Toast.LENGTH_LONG).show();
                    }
                    // The null check guards the field in case the callback arrives after the view
                    // references were dropped.
                    if(projectProg!=null) projectProg.setVisibility(View.GONE);
                    Toast.makeText(context, "Project list updated",
                            Toast.LENGTH_LONG).show();
                });
    }

    public void onStateRefreshClicked(View view){
        stateProg.setVisibility(View.VISIBLE);
        // A new task is built on every tap because an AsyncTask instance can be executed only
        // once. URL_LIST arrives in doInBackground as params[0].
        JsonTask jsonTask = new JsonTask();
        jsonTask.execute(URL_LIST);
    }

    public void onSubjectRefreshClicked(View view){
        subjectProg.setVisibility(View.VISIBLE);
        // refresh subject list data
        data.getSubjects()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(result -> {
                    // The spinner is hidden and the toast shown only when the observable emits a
                    // value; completion with no value leaves the spinner visible.
                    if(subjectProg!=null) subjectProg.setVisibility(View.GONE);
                    Toast.makeText(context, "Species list updated", Toast.LENGTH_LONG).show();
                });
    }

    public void onLoginUserClicked(View view) {
        // set common items
        ArrayList<String> items = new ArrayList<>();
        // The list holds a single entry, so a tap on it gives which = 0. The LoginActivity branch
        // below handles any other index.
        items.add("Sign out");
        new AlertDialog.Builder(context)
        .setItems(items.toArray(new String[0]), (dialog, which) -> {
            if(which == 0) { // logout
                // check network and pending records
                if (!AppUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.toast_network_message, Toast.LENGTH_LONG).show();
                    return;
                } else if(data.getPendingItemsCount()>0) {
                    Toast.makeText(context, "You have pending records in the queue, please upload " +
                            "them first before log out", Toast.LENGTH_LONG).show();
                    return;
                }

                if (mAuthTask != null) {return;}
                // The dialog goes up before the task starts. The task's onPostExecute or
                // onCancelled takes it down again.
                showProgress();

                mAuthTask = new UserLogOutTask();
                mAuthTask.execute((Void) null);
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        })
        .show();

    }

    public void onFeedbackClicked(View view) {
        // create intent
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. Recipient,
        // subject and body travel as extras.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, AppUtils.buildFeedbackMessage(context));
        // start activity
        context.startActivity(intent);
    }

    private void getLoginUser(Action1<Account> action) {
        // The account is read on an io thread, and the subscriber runs on the main thread so it
        // can touch views.
        Observable.fromCallable(() -> AccountUtils.getUser(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
    }

    private void setLoginUser(Account user) {
        loginUserValueView.setText(String.format("%s (%s)", user.name, user.email));
    }

    public void onLogOut() {
        // update user
        AccountUtils.setUser(context, null);
        // create intent
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh task and drops
        // this screen from the back stack. finish() then ends the hosting activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // start activity
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Registered in a field initializer, so the launcher exists before the fragment is created,
     * which registerForActivityResult requires.
     */
    ActivityResultLauncher<String> requestNotificationPermission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        // On grant, notificationChanged(true) runs again; the permission check now
                        // passes and the flow moves on to the exact-alarm step.
                        if (isGranted) {
                            // Permission is granted, continue enabling the reminder.
                            notificationChanged(true);
                        } else {
                            // Permission denied.
                            switchReminder.setChecked(false);
                            // The setChecked(false) just above flips the switch, which runs its
                            // listener. That calls notificationChanged(false), cancelling the
                            // alarm and storing false, before this dialog explains the denial.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.permission_required)
                                    .setMessage(R.string.permission_notification)
                                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                                        dialog.dismiss();
                                    })
                                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                                        // The positive button opens this app's system details page
                                        // so the user can grant the permission by hand.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                                        startActivity(intent);
                                    })
                                    .setOnDismissListener(DialogInterface::dismiss)
                                    .show();
                        }
                    });

    /**
     * Called on return from the exact-alarm settings screen. The result code is not used; the
     * AlarmManager is asked again whether exact alarms are now allowed. This launcher is used only
     * from the API 31+ branch, where canScheduleExactAlarms exists.
     */
    ActivityResultLauncher<Intent> requestAlarmPermission = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager.canScheduleExactAlarms()){
                    setAlarmNotification(context);
                } else {
                    // Unchecking runs the switch listener, so notificationChanged(false) cancels
                    // the alarm and stores false.
                    switchReminder.setChecked(false);
                    Toast.makeText(context, R.string.permission_alarm, Toast.LENGTH_LONG).show();
                }
            }
    );

    /**
     * Example trace on API 33 without POST_NOTIFICATIONS: the permission request is launched and
     * the method returns before notification is stored, and the launcher callback decides the
     * outcome. On API 31+ without exact-alarm permission, the settings screen is launched and true
     * is stored at once; if the user does not grant it, the callback unchecks the switch and false
     * is stored.
     */
    private void notificationChanged(boolean isChecked){
        if(isChecked){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionUtils.checkPermissions(context, new String[]{Manifest.permission.POST_NOTIFICATIONS})) {
                requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS);
                return;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager.canScheduleExactAlarms()){
                        setAlarmNotification(context);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        requestAlarmPermission.launch(intent);
                    }
                } else {
                    setAlarmNotification(context);
                }
            }
        } else {
            cancelAlarmNotification(context);
        }
        // Reached on every path except the early return for the notification permission request.
        prefs.put("notification", isChecked);
    }

    public void setAlarmNotification(Context context) {
        // From API 31 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT reuses a matching PendingIntent.
        int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        // cancelAlarmNotification builds the same request code, receiver intent and flags, which
        // is what lets its cancel call match this PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, new Intent(context, AlarmNotificationReceiver.class), flag);
        Calendar calendar = Calendar.getInstance();
        // The first trigger is today at 10:00:00 local time. If that time has already passed, the
        // alarm manager delivers the first alarm promptly instead of waiting a day.
        calendar.set(Calendar.HOUR_OF_DAY, 10); // 10AM
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The repeat is inexact and daily, and RTC_WAKEUP wakes the device when it fires.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public void cancelAlarmNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, new Intent(context, AlarmNotificationReceiver.class), flag);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    private void showProgress() {
        // initialize view
        progressDialog = ProgressDialog.show(context, null, "Processing...", true);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes a second hideProgress call do nothing.
            progressDialog = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // inflate views
        inflater.inflate(R.menu.info_refresh, menu);
        // hide refresh
        MenuItem refresh = menu.findItem(R.id.refresh);
        // The shared info_refresh menu also carries a refresh action, which is hidden on this
        // screen.
        refresh.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle help
        if (item.getItemId() == R.id.action_page_info) {
            startActivity(HelpActivity.newIntent(context, 9));
        }
        // operate in parent
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void inject(ActivityComponent component) {
        component.inject(this);
    }

    private void exportRecords(){
        // The app-specific external Downloads directory needs no storage permission. FileWriter
        // overwrites the file on each export. sendRecords rebuilds the same path, so the two file
        // names must stay in step.
        File exportFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "records.txt");
        data.getPendingItems()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(pendingItems -> {
                // An empty queue writes nothing and only shows a toast.
                if(pendingItems.size()>0) {
                    exportDataProgress.setVisibility(View.VISIBLE);
                    FileWriter writer = null;
                    try {
                        writer = new FileWriter(exportFile);
                        Account user = AccountUtils.getUser(context);
                        // The file has a header (creation time, user id, user email), then for
                        // each record a type line, one "name: value" line per column, and a line
                        // of '#' as a separator.
                        writer.write("Created on: " + new Date() + "\n");
                        writer.write("User ID: " + user.id + "\n");
                        writer.write("User Email: " + user.email + "\n\n\n");
                        // write each pending record
                        for( int i = 0; i < pendingItems.size(); i++ ) {
                            PendingItem record = pendingItems.get(i);
                            writer.write("Record Type: " + record.getType() + "\n\n");
                            // A record of any other type keeps this empty array, so only its type
                            // line and separator are written.
                            Property<?>[] properties = new Property<?>[0];
                            if (record instanceof PendingMapping) {
                                properties = PendingMapping.PROPERTIES;
                            } else if (record instanceof PendingRevisit) {
                                properties = PendingRevisit.PROPERTIES;
                            } else if (record instanceof SiteMonitoringReport) {
                                properties = SiteMonitoringReport.PROPERTIES;
                            } else if (record instanceof Review) {
                                properties = Review.PROPERTIES;
                            } else if (record instanceof ContestReview) {
                                properties = ContestReview.PROPERTIES;
                            }
                            for (Property<?> p : properties) {
                                // The cast runs only for the five matched classes, because
                                // properties is empty for every other type.
                                writer.write(p.getName() + ": " + ((TableModel) record).get(p) + "\n");
                            }
                            writer.write("############################################\n\n");
                        }
                        // The writer is closed before sendRecords so the whole file is flushed to
                        // disk before the upload reads it.
                        writer.close();
                        // The export spinner stays visible; sendRecords hides it once the upload
                        // finishes or fails.
                        sendRecords();
                    }catch (Exception e){
                        if (writer != null) {
                            try { writer.close(); } catch (IOException ignored) { }
                        }
                        exportDataProgress.setVisibility(View.GONE);
                        Toast.makeText(context, "Error occurred. Please try again later.",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "There is no records in the queue to perform diagnostic.",Toast.LENGTH_LONG).show();
                }
            });
    }

    private void sendRecords(){
        File exportFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "records.txt");
        // If the file is missing, nothing is sent and the spinner is hidden straight away.
        if (exportFile.exists()) {
            Observable.fromCallable(()-> {
                OkHttpClient client = new OkHttpClient();
                Account user = AccountUtils.getUser(context);

                // The form carries a serialized user id field plus a part holding the exported
                // file.
                final MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("user",FormUtils.serialize(user.id));
                builder.addPart(FormUtils.serializeFile("file", exportFile.getAbsolutePath()));
                final MultipartBody formData = builder.build();

                // build request
                final Request request = new Request.Builder()
                        .url("https://data.example/phone/app/apprecordsdump.cfm")
                        .addHeader("User-Agent", AppUtils.userAgent(context))
                        .post(formData)
                        .build();

                try {
                    // execute
                    final Response response = client.newCall(request).execute();
                    // The status code stays readable after close, so isSuccessful still reports
                    // whether the code was 2xx.
                    response.close();
                    boolean isSuccessful = response.isSuccessful();
                    return isSuccessful;
                } catch (final Exception e) {
                    // Any failure, such as a network error or a missing user, becomes false, which
                    // shows the error toast.
                    return false;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result->{
                // The spinner is hidden for both outcomes.
                exportDataProgress.setVisibility(View.GONE);
                if (result){
                    Toast.makeText(context, "Data is sent to the server.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Error occurred.", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            exportDataProgress.setVisibility(View.GONE);
            Toast.makeText(context, "File not found to send.",Toast.LENGTH_LONG).show();
        }
    }


    private void deleteButtonClicked(View view) {
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.confirm_account_delete))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> { deleteAccount(); })
                .setNegativeButton(android.R.string.no, (dialog, which) -> { dialog.dismiss(); }).show();
    }

    private void deleteAccount(){
        // The callable returns the HTTP status, or 0 when building or running the request throws,
        // for example with no stored user. Only 200 counts as success, so a 204 would also show
        // the server-error toast.
        Observable.fromCallable(() -> {
            // initializers
            OkHttpClient client = new OkHttpClient();
            Request request;
            Response response;
            try {
                // build request
                request = new Request.Builder()
                        .url("https://api.example/v2/user/me")
                        .addHeader("User-Agent", AppUtils.userAgent(context))
                        .addHeader("Authorization", "Bearer " +
                                AccountUtils.getUser(context).token)
                        .delete()
                        .build();
                // execute
                response = client.newCall(request).execute();
                response.close();
                // handle codes
                return response.code();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return 0;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
            if (result == 200) {
                onAccountDelete();
            }
            else{
                Toast.makeText(context, R.string.toast_server_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onAccountDelete(){

        // Control then goes straight to onLogOut. The table clearing that follows a normal
        // sign-out is not done on this path.
        Toast.makeText(context, R.string.toast_account_delete, Toast.LENGTH_LONG).show();
        // logout
        onLogOut();
    }
/**
 * Asynchronous task that logs the user out on the server.
 */
@SuppressWarnings("deprecation")
public class UserLogOutTask extends AsyncTask<Void, Void, Integer> {

    // keys
    private static final int LOGOUT_RESULT_OK = 1;
    /**
     * Every completed HTTP response maps to LOGOUT_RESULT_OK, whatever its code. Only a socket
     * timeout (2) or another exception (0) keeps the user signed in.
     */
    private static final int LOGOUT_RESULT_TIMEOUT = 2;
    private static final int LOGOUT_RESULT_UNKNOWN = 0;

    // values
    private static final String LOGOUT_URL = "https://api.example/v2/logout";

    // objects
    private final OkHttpClient client = new OkHttpClient();

    @Override
    protected Integer doInBackground(Void... params) {
        // declare
        Response response;
        Request request;
        // OkHttp rejects a POST without a body, so an empty body is sent.
        RequestBody formBody = RequestBody.create(null, new byte[0]);
        try {
            // build request
            request = new Request.Builder()
                    .url(LOGOUT_URL)
                    .post(formBody)
                    .addHeader("User-Agent", AppUtils.userAgent(context))
                    .addHeader("Authorization", "Bearer " + AccountUtils.getUser(context).token)
                    .build();
            // execute
            response = client.newCall(request).execute();
            response.close();
            // handle codes
            if (response.isSuccessful()) return LOGOUT_RESULT_OK;
            else if (response.code() == 403) return LOGOUT_RESULT_OK;
            else return LOGOUT_RESULT_OK;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return LOGOUT_RESULT_TIMEOUT;
        } catch (Exception e) {
            e.printStackTrace();
            return LOGOUT_RESULT_UNKNOWN;
        }
    }

    @Override
    protected void onPostExecute(final Integer result) {
        // update
        mAuthTask = null;
        hideProgress();
        // handle success
        if (result == LOGOUT_RESULT_OK) {
            //clear records
            Db db = data.getDb();
            // These six tables are emptied on the main thread before the restart. Pending-record
            // and state-list tables are not in this list.
            db.deleteAll(Mapping.class);
            db.deleteAll(Revisit.class);
            db.deleteAll(DataPackage.class);
            db.deleteAll(CustomPackage.class);
            db.deleteAll(Project.class);
            db.deleteAll(ProjXSub.class);
            // logout
            onLogOut();
        }
        else if (result == LOGOUT_RESULT_TIMEOUT) {
            Toast.makeText(context, R.string.server_timeout, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(context, R.string.server_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation resets the same state as completion, so the in-flight guard does not stay
        // set.
        mAuthTask = null;
        hideProgress();
    }

}
    /**
     * Passed to JsonTask as its single parameter by onStateRefreshClicked.
     */
    private static final String URL_LIST = "https://data.example/phone/app/statelists.cfm";

    public class JsonTask extends AsyncTask<String, String, Void> {
        /**
         * Filled by doInBackground and parsed by onPostExecute. Each click creates a new task, so
         * every run starts with an empty buffer.
         */
        StringBuffer buffer = new StringBuffer();
        @Override
        protected Void doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Any IOException leaves the buffer empty or partial. Parsing "" then throws
                // JSONException, which is logged, and the transaction is rolled back.
                connection.connect();

                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                String line;

                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so a newline is added back after each
                    // line.
                    buffer.append(line + "\n");
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is disconnected and the reader closed whether or not the read
                // succeeded.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            Db db = data.getDb();
            // All rows are written in one transaction. If JSONException skips
            // setTransactionSuccessful, endTransaction rolls back every insert and delete from
            // this run.
            db.beginTransaction();
            try {
                JSONArray responseArray = new JSONArray(buffer.toString());
                JSONObject jObject;

                for (int i = 0; i < responseArray.length(); i++) {
                    jObject = responseArray.getJSONObject(i);

                    StateList stateList = new StateList();
                    // getLong and getString throw JSONException when a key is missing, and that
                    // aborts the whole batch, not just the one entry.
                    stateList.setSubId(jObject.getLong("subid"));
                    stateList.setRank(jObject.getString("rank"));
                    stateList.setState(jObject.getString("state"));
                    stateList.setCommonName(jObject.getString("commonname"));
                    stateList.setScientificName(jObject.getString("sciname"));

                    if(!data.existStateList(stateList)){
                        db.persist(stateList);
                    }else{
                        // For an entry Data reports as existing, the rows with the same rank,
                        // state and sub id are deleted and the new object is persisted, so names
                        // from the server replace stored ones. Both branches end in a persist.
                        db.deleteWhere(StateList.class, StateList.RANK.eq(stateList.getRank())
                                .and(StateList.STATE.eq(stateList.getState()))
                                .and(StateList.SUB_ID.eq(stateList.getSubId())));
                        db.persist(stateList);
                    }
                }
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                Log.e("JSONException", "Error: " + e.toString());
            } finally {
                db.endTransaction();
            }
            // The spinner is hidden whether parsing succeeded or failed, and no toast reports
            // which happened.
            stateProg.setVisibility(View.GONE);
        }
    }
}
