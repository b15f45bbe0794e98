/*
 * Lets a signed-in user back up the local Realm database to the app-data space of their Google
 * Drive and restore it. It runs in one of two modes chosen by setType: initial-restore, or backup.
 * Once an account is known, checkLastBackup shows the backup panel and starts findBackups on a
 * worker thread. findBackups lists the Drive files newest first and reports through the
 * BackupListener callbacks, which store the newest file id in restoreFileId. Backup exports the
 * database and runs upload, which then deletes the older file and checks again. Restore runs
 * fetch, which downloads the stored id to restore.realm and hands it to callImportDatabase on the
 * UI thread.
 */
package com.sellarel.sellarel.fragments;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.activities.MainActivity;
import com.sellarel.sellarel.dialogs.LoadingDialog;
import com.sellarel.sellarel.listeners.BackupListener;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.utils.Preferences;
import com.sellarel.sellarel.utils.Utils;
import com.sellarel.sellarel.views.CustomButton;
import com.sellarel.sellarel.views.CustomTextView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Worker runnables and UI callbacks share the acc, restoreFileId and loadingDialog fields without
 * locking. Ordering comes only from each thread being started after its fields are set, and from
 * results being posted back with runOnUiThread.
 */
public class Backup extends Fragment implements BackupListener {



    /**
     * Replaced each time an operation starts. The callbacks and runnables dismiss whichever dialog
     * the field holds when they run.
     */
    private LoadingDialog loadingDialog;
    /**
     * Request code for the sign-in intent, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 200;
    /**
     * Set in onAttach and cast to DetailActivity throughout, so the host must be that activity.
     */
    private Context context;
    /**
     * Drive id of the newest backup, written by onFileReceived on the findBackups thread. fetch
     * downloads it and upload deletes it after creating a newer file. It is null until a backup
     * has been found.
     */
    private String restoreFileId;
    /**
     * Exactly "initial-restore" selects restore mode; any other value selects backup mode.
     */
    private String type;
    /**
     * Built from the signed-in email with account type com.google before each worker thread
     * starts, and passed to every Drive credential. logout sets it to null.
     */
    private Account acc;

    private LinearLayout signInContainer,backupRestoreContainer;
    private CustomButton backupButton,restoreButton;
    private CustomTextView lastBackupText;
    private SignInButton signInButton;
    private CustomTextView message;
    CustomTextView needAccountAccess;


    public static Backup newInstance() {
        return new Backup();
    }

    /**
     * Hides the host's help button as this fragment leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((DetailActivity)context).helpDialogButtonVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Must be called before the view is created, because initViews and checkLastBackup call
     * type.equals and a null type throws. The type also goes into the arguments, so a fragment the
     * system rebuilds gets it back.
     */
    public void setType(String type) {

        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers an instance the system rebuilt without setType being called, reading the value
        // setType stored in the arguments.
        if (type == null)
            type = requireArguments().getString("type");

        initViews(view);
    }

    private void initViews(View view) {
        signInContainer = view.findViewById(R.id.sigin_container);
        backupRestoreContainer = view.findViewById(R.id.backup_container);

        backupButton = view.findViewById(R.id.backup_button);
        restoreButton = view.findViewById(R.id.restore_button);
        message = view.findViewById(R.id.message);
        lastBackupText = view.findViewById(R.id.last_backup);

        signInButton = view.findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        needAccountAccess = view.findViewById(R.id.need_account_access);


        Logger logger = new Logger(context);
        // The mode decides which of the two action buttons is hidden and which guidance text
        // shows. checkLastBackup repeats this for the signed-in branch.
        if(type.equals("initial-restore")){
            logger.logScreen("Restore Screen");
            backupButton.setVisibility(View.GONE);
            message.setText(R.string.previously_backed_up_data);
        }else{
            logger.logScreen("Backup Screen");
            restoreButton.setVisibility(View.GONE);
            message.setText(R.string.backup_guide_message);
        }

        signInButton.setOnClickListener(v->signIn());

        backupButton.setOnClickListener(v -> backup());

        restoreButton.setOnClickListener(v -> restore());

        // Chooses between the sign-in panel and the backup panel from the cached Google account.
        checkLastBackup();

    }

    /**
     * Each call with an account shows a new loading dialog and starts a new lookup thread. Without
     * an account it only switches panels, and the mode picks which account-access message appears.
     */
    private void checkLastBackup() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // When Sellarel reports isUpdatedNow, the cached account is ignored, so the sign-in panel is
        // shown instead of the backup panel.
        if(Sellarel.getInstance().isUpdatedNow(context))
            account = null;
        if(account == null){
            if(type.equals("initial-restore"))
                needAccountAccess.setText(R.string.need_account_access_initial);
            else
                needAccountAccess.setText(R.string.need_account_access_normal);
            signInContainer.setVisibility(View.VISIBLE);
            backupRestoreContainer.setVisibility(View.GONE);
        }else {
            if (type.equals("initial-restore")) {
                backupButton.setVisibility(View.GONE);
                message.setText(R.string.previously_backed_up_data);
            }else {
                restoreButton.setVisibility(View.GONE);
                message.setText(R.string.backup_guide_message);
            }
            // Not cancelable. It is dismissed only when findBackups reports back through
            // onFileReceived or onFailedToReceive.
            loadingDialog = new LoadingDialog(context, "Checking previous backup.");
            if(loadingDialog.getWindow()!= null){
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();

            signInContainer.setVisibility(View.GONE);
            backupRestoreContainer.setVisibility(View.VISIBLE);
            // Undoes the grey look and non-clickable state that logout applies.
            enableButton(restoreButton);
            enableButton(backupButton);
            // GoogleAccountCredential in the worker threads selects this account, so it must be
            // set before the thread starts.
            acc = new Account(account.getEmail(), "com.google");
            new Thread(new findBackups()).start();
        }
    }

    /**
     * Greys the button out and stops clicks; the button stays visible.
     */
    private void disableButton(CustomButton button) {
        button.setBackground(context.getDrawable(R.drawable.submit_disabled_button_background));
        button.setClickable(false);
    }

    private void enableButton(CustomButton button) {
        button.setBackground(context.getDrawable(R.drawable.yellow_button_background));
        button.setClickable(true);
    }

    /**
     * Does nothing when no account is cached. fetch downloads the id stored by findBackups, so a
     * lookup must have reported a file first.
     */
    private void restore() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            loadingDialog = new LoadingDialog(context, "Your data is  being restored from google drive. Please be patient.");
            if(loadingDialog.getWindow()!= null){
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loadingDialog.setCancelable(false);
            }
            logEvent("Restore Button");
            loadingDialog.show();
            acc = new Account(account.getEmail(), "com.google");
            new Thread(new fetch()).start();
        }
    }

    /**
     * Does nothing when no account is cached. Otherwise it shows a non-cancelable dialog and
     * uploads a fresh export.
     */
    private void backup() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            loadingDialog = new LoadingDialog(context, "We are backing up your point history and media to your google drive. It will take a minute. Please be patient.");
            if(loadingDialog.getWindow()!= null){
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loadingDialog.setCancelable(false);
            }
            logEvent("Backup Button");
            loadingDialog.show();
            acc = new Account(account.getEmail(), "com.google");
            // The export runs on the UI thread before the upload thread starts, and the returned
            // path is the file that gets uploaded.
            String fileName = Database.exportDatabase(context);
            new Thread(new upload(fileName)).start();
        }
    }

    private void signIn() {

        // Asks only for the Drive app-data scope plus email, the same scope every worker
        // credential requests.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA)).requestEmail().build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, googleSignInOptions);
        Intent myIntent = googleSignInClient.getSignInIntent();
        ((DetailActivity)context).setManuallyPaused(true);
        startActivityForResult(myIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not RESULT_OK for this request code goes to the failure branch. That
        // includes a result for a different request code, and it signs the user out.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in did not succeed, which is handled the
                // same as a cancelled result.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                signInButton.setVisibility(View.INVISIBLE);
                Preferences.setUpdatedNow(context,true);
                checkLastBackup();
            } catch (ApiException e) {
                showSnackBar("Sign in failed, please try again later");
                logout();
            }
        } else {
            showSnackBar("Sign in failed, please try again later");
            logout();
        }
    }

    /**
     * Runs on the findBackups worker thread, so view changes are posted to the UI thread while
     * restoreFileId is written directly.
     */
    @Override
    public void onFileReceived(File mFile) {
        ((DetailActivity) context).runOnUiThread(() ->loadingDialog.dismiss());
        ((DetailActivity) context).runOnUiThread(() ->lastBackupText.setText(getDateFromTimeStamp(mFile.getName())));
        restoreFileId = mFile.getId();
    }




    /**
     * Runs on the worker thread both for an empty list and for any exception during lookup. In
     * initial-restore mode the restore button becomes a continue button that skips import and goes
     * straight to gotoNextActivity.
     */
    @Override
    public void onFailedToReceive() {
        ((DetailActivity) context).runOnUiThread(() ->loadingDialog.dismiss());
        ((DetailActivity) context).runOnUiThread(() ->lastBackupText.setText(R.string.no_backup_text));
        if(type.equals("initial-restore")) {
            ((DetailActivity) context).runOnUiThread(() -> {
                restoreButton.setText(R.string.continue_text);
                restoreButton.setOnClickListener(v -> gotoNextActivity());
                ((DetailActivity)context).hideSkipButton();
            });
        }
    }

    /**
     * Routes by child count. Zero opens DetailActivity on the add-child page, and one opens
     * MainActivity. More than one opens child selection for pro users and MainActivity for others.
     * The host activity is finished afterwards.
     */
    private void gotoNextActivity() {
        Intent intent;
        if(Database.getExistingChildCount() == 0){
            intent = new Intent(context, DetailActivity.class);
            intent.putExtra("target-page","add-child-page");
        } else if (Database.getExistingChildCount() == 1)
            intent = new Intent(context, MainActivity.class);
        else if(Sellarel.getInstance().isIsProUser(context)){
            intent = new Intent(context, DetailActivity.class);
            intent.putExtra("target-page","child-selection");
        }else
            intent = new Intent(context, MainActivity.class);

        startActivity(intent);
        ((DetailActivity) context).finish();
    }

    public String getType() {
        return type;
    }

    private void logEvent(String event) {
        Logger logger = new Logger(context);
        logger.logEvent(event,null);
    }

    /**
     * The Drive delete runs on its own thread; a failure there is only printed and changes nothing
     * on screen.
     */
    private void deleteFile(String restoreFileId) {
        new Thread(new delete(restoreFileId)).start();
    }

    /**
     * Runs on the UI thread after fetch has written restore.realm into filesDir. importDatabase
     * receives that recovery file and the live default.realm in the app's files directory.
     */
    private void callImportDatabase(java.io.File filesDir) {
        java.io.File data = new java.io.File(context.getApplicationContext().getFilesDir(), "default.realm");
        java.io.File recovery = new java.io.File(filesDir, "restore.realm");
        if (Database.importDatabase(recovery, data)) {
            // Each migration runs only when its master table is empty after the import.
            if(Database.getMasterPointCount() == 0)
                Database.migrateDataToMasterDB();

            if(Database.getChallengeMasterCount() == 0)
                Database.migrateDataToChallengeMasterDB();

            Preferences.storeDay(context,-1,0);
            Utils.processChallenges(context);
            Database.deleteExpiredChallenges();

            if (Database.checkForNAChallenges() > 0) {
                Database.migrateAllNAChallenges();
            }
            // Dismisses the dialog that restore opened, then leaves this screen through
            // gotoNextActivity.
            loadingDialog.dismiss();
            showSnackBar("Restore success");
            logEvent("Restore Success");
            gotoNextActivity();
        } else {
            loadingDialog.dismiss();
            logEvent("Restore Fail");
            showSnackBar("Restore failed");
        }
    }

    /**
     * Signs out, clears acc, shows the sign-in button again and disables both action buttons.
     * Panel visibility is left as it was.
     */
    private void logout() {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE)).requestEmail().build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, googleSignInOptions);
        googleSignInClient.signOut();
        acc = null;
        signInButton.setVisibility(View.VISIBLE);
        disableButton(restoreButton);
        disableButton(backupButton);
    }

    private void showSnackBar(String text) {
        Snackbar.make(((DetailActivity) context).findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * Used as the Drive file name so getDateFromTimeStamp can parse it back into a date.
     */
    private String getTimeStamp() {
        return Long.toString(System.currentTimeMillis());
    }
    private String getDateFromTimeStamp(String timeStamp) {
        long stamp = Long.parseLong(timeStamp);
        Timestamp ts = new Timestamp(stamp);
        Date date = new Date(ts.getTime());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return formatter.format(date);
    }

    /**
     * Creates a new file, named with the current timestamp, in the appDataFolder space, and
     * uploads the exported file's bytes. It then deletes the previous backup and reruns
     * checkLastBackup so the shown date and restoreFileId move to the new file.
     */
    private class upload implements Runnable {

        private String filePath;

        upload(String fileName) {
            filePath = fileName;
        }

        @Override
        public void run() {
            try {
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_APPDATA));
                credential.setSelectedAccount(acc);

                File fileMetadata = new File();
                fileMetadata.setName(getTimeStamp());
                fileMetadata.setParents(Collections.singletonList("appDataFolder"));
                java.io.File file = new java.io.File(filePath);
                // Content is sent with the text/plain MIME type whatever the file holds.
                FileContent mediaContent = new FileContent("text/plain", file);

                Drive googleDriveService =
                        new com.google.api.services.drive.Drive.Builder(
                                AndroidHttp.newCompatibleTransport(),
                                JacksonFactory.getDefaultInstance(),
                                credential).build();
                // execute blocks until the upload finishes, which is why this runs off the UI
                // thread.
                googleDriveService.files().create(fileMetadata, mediaContent).execute();
                showSnackBar("Backup success");

                ((DetailActivity) context).runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    logEvent("Backup Success");
                    // the previously found backup is replaced by the new one
                    deleteFile(restoreFileId);
                });
                ((DetailActivity) context).runOnUiThread(() -> {
                    checkLastBackup();
                });
            } catch (Exception e) {
                ((DetailActivity) context).runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    logEvent("Backup Fail");
                });
                showSnackBar("Backup failed");
            }
        }
    }

    /**
     * Keeps its own copy of the id it was given, so later writes to the fragment's restoreFileId
     * don't change which file is deleted.
     */
    private class delete implements Runnable {

        private String restoreFileId;

        delete(String restoreFileId) {
            this.restoreFileId = restoreFileId;
        }

        @Override
        public void run() {
            try {
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_APPDATA));
                credential.setSelectedAccount(acc);
                Drive googleDriveService =
                        new com.google.api.services.drive.Drive.Builder(
                                AndroidHttp.newCompatibleTransport(),
                                JacksonFactory.getDefaultInstance(),
                                credential).build();

                googleDriveService.files().delete(restoreFileId).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the backup named by restoreFileId into restore.realm in the app's files directory,
     * then hands the import to the UI thread.
     */
    private class fetch implements Runnable {

        @Override
        public void run() {
            try {
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_APPDATA));
                credential.setSelectedAccount(acc);
                Drive googleDriveService =
                        new com.google.api.services.drive.Drive.Builder(
                                AndroidHttp.newCompatibleTransport(),
                                JacksonFactory.getDefaultInstance(),
                                credential).build();
                java.io.File filesDir = new java.io.File(context.getApplicationContext().getFilesDir().getPath());
                // The whole download is buffered in memory and then written out.
                // try-with-resources closes the file before the import is posted.
                try (FileOutputStream outputStream = new FileOutputStream(new java.io.File(filesDir, "restore.realm"))) {
                    ByteArrayOutputStream byteArrayOutputStream =
                            new ByteArrayOutputStream();
                    googleDriveService.files().get(restoreFileId).executeMediaAndDownloadTo(byteArrayOutputStream);
                    byteArrayOutputStream.writeTo(outputStream);
                }
                ((DetailActivity) context).runOnUiThread(() -> {
                    callImportDatabase(filesDir);
                });
            } catch (Exception e) {
                ((DetailActivity) context).runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    logEvent("Restore Fail");
                });
                showSnackBar("Restore failed");
            }
        }
    }

    /**
     * Looks up the newest backup and reports the result through onFileReceived or
     * onFailedToReceive, called directly on this worker thread.
     */
    private class findBackups implements Runnable {

        @Override
        public void run() {
            try {
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_APPDATA));
                credential.setSelectedAccount(acc);
                Drive googleDriveService =
                        new com.google.api.services.drive.Drive.Builder(
                                AndroidHttp.newCompatibleTransport(),
                                JacksonFactory.getDefaultInstance(),
                                credential).build();

                // Lists only the app-data space, requests just id and name, and orders newest
                // first.
                FileList result = googleDriveService.files().list().setSpaces("appDataFolder").setFields("files(id,name)").setOrderBy("createdTime desc").execute();
                List<File> fileList = result.getFiles();
                if (fileList.size() > 0) {
                    // Takes the first file, the newest, since the list is ordered by creation time.
                    File f = fileList.get(0);
                    onFileReceived(f);
                } else {
                    onFailedToReceive();
                }
            } catch (Exception ex) {
                // Any exception is reported the same way as finding no backup.
                onFailedToReceive();
            }
        }
    }
}
