/*
 * Base class for the app's activities. It provides paired start and finish helpers with fixed
 * transition animations, alert and confirm dialogs, soft-keyboard helpers, a shared loading
 * dialog, and a file-download flow. For a download, a subclass stores the address with
 * setDownloadUrl and calls checkPermission. Once storage permission is granted, requestDownload
 * hands the file to DownloadManager under Downloads/ohmyapp and records its name in
 * downloadFileName. mCompleteReceiver, which is registered only between onResume and onPause, then
 * opens the file with that recorded name.
 */
package kr.alvalix.touch.omn.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.dialog.LoadingDialog;
import kr.alvalix.touch.omn.event.PermissionGrantedEvent;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity {

    private LoadingDialog mLoadingDialog;

    /**
     * Kept so that onRequestPermissionsResult can start the download after the permission prompt,
     * when the original call has already returned.
     */
    private String downloadUrl = "";
    /**
     * Written by requestDownload and read by mCompleteReceiver to rebuild the downloaded file's
     * path.
     */
    private String downloadFileName = "";
    /**
     * Request code that ties checkPermission's prompt to onRequestPermissionsResult.
     */
    protected final int PERMISSION_REQUEST = 3;

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadURL) {
        this.downloadUrl = downloadURL;
    }

    /**
     * Each start helper has a matching finish helper, for example modalActivity with modalFinish
     * and fadeActivity with fadeFinish, so the exit animation mirrors the entry.
     */
    public void modalActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.modal_animation, R.anim.scale_down);
    }

    public void pushActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.scale_down);
    }

    public void fadeActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }

    /**
     * Every plain finish() plays the push-style exit. For this reason, modalFinish, pushFinish and
     * fadeFinish call super.finish() directly and then set their own animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_to_right);
    }

    /**
     * Passing false finishes without overriding the transition, which leaves the system default.
     */
    public void finish(boolean isAnim) {
        super.finish();

        if (isAnim) {
            overridePendingTransition(R.anim.scale_up, R.anim.slide_out_to_right);
        }
    }

    public void modalFinish() {
        super.finish();
        overridePendingTransition(R.anim.scale_up, R.anim.modal_exit_animation);
    }

    public void pushFinish() {
        super.finish();
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_to_right);
    }


    public void fadeFinish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }

    public void pushActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_from_right, R.anim.scale_down);
    }

    public void animActivityForResult(Intent intent, int requestCode, int inAnim, int outAnim) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(inAnim, outAnim);
    }

    /**
     * Reacts to any completed download while the activity is in the foreground; it does not match
     * the download id. It opens whatever file downloadFileName names under Downloads/ohmyapp,
     * which is the destination set in requestDownload.
     */
    private BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    Toast.makeText(context, "Complete.", Toast.LENGTH_SHORT).show();

                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "ohmyapp/" + downloadFileName;
                    File file = new File(path);
                    // The authority must equal the package name plus ".provider" as declared for a
                    // FileProvider. Otherwise getUriForFile throws, and the outer catch prints the
                    // error.
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                            file);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The read grant lets the viewer app open the content URI returned by
                    // FileProvider.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The MIME type comes from the extension; for example, "a.pdf" gives "pdf" and
                    // then "application/pdf". An unknown extension yields a null type.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                    install.setDataAndType(fileUri, mimeType);
                    try {
                        startActivity(install);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(BaseActivity.this, "Not found. Cannot open file.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    /**
     * Unregisters the receiver registered in onResume; the two must stay paired, or
     * unregisterReceiver throws on a receiver that was never registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mCompleteReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 14 onward a receiver registered at runtime takes an explicit export flag.
        // It is exported so the download manager, running outside this app, can deliver the
        // broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mCompleteReceiver, completeFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mCompleteReceiver, completeFilter);
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside, so positiveListener is the
     * only way out. Errors from showing it are caught and printed.
     */
    public void showDialog(String msg, DialogInterface.OnClickListener positiveListener) {

        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                    .setTitle("알림")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("확인", positiveListener);

            Dialog dialog = alertBuilder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like showDialog, but with a negative button and no try/catch, so a failure to show is thrown
     * to the caller.
     */
    public void showConfirmDialog(String title, String msg, String positive, String negative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setCancelable(false)
                    .setMessage(msg)
                    .setPositiveButton(positive, positiveListener)
                    .setNegativeButton(negative, negativeListener);

            Dialog confirmDialog = alertBuilder.create();
            confirmDialog.show();
    }

    /**
     * Posted to the view's queue so focus and the keyboard request run after the view is attached.
     * The view is focused first because the input method shows only for a focused view.
     */
    public void showKeyboard(final View view) {
        view.post(new Runnable() {

            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, 0);
            }
        });
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Acts only on a view that currently has focus; it drops the focus and closes the keyboard for
     * that view's window.
     */
    public void clearFocusKeyboard(View view) {
        if (view.isFocused()) {
            Rect outRect = new Rect();
            view.getGlobalVisibleRect(outRect);

            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The loading dialog is created once per activity and cannot be cancelled. Subclasses must
     * call super.onCreate before using the loading helpers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);
    }

    public void showLoadingDialog() {

        // Skips showing when the dialog already exists on screen or the activity is finishing, so
        // repeated calls do not stack dialogs.
        if (mLoadingDialog != null && !isFinishing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {

        // Dismissal waits 500 ms. If the window has gone in the meantime, the
        // IllegalArgumentException from dismiss is caught.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * The default ignores the exception and returns false; request callbacks in subclasses route
     * their failures here.
     */
    public boolean handleException(Exception e){ return false; }

    /**
     * Opens the store app for the given package id. If no app handles the market scheme, it opens
     * the store's web page instead.
     */
    public void postMarket(String appName) {

        String market = "market://details?id=" + appName;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == PERMISSION_REQUEST){
            // Only the first result is checked, because checkPermission asks for a single
            // permission.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){

                EventBus.getDefault().post(new PermissionGrantedEvent());
                // Uses the address saved earlier, since the original request is not available
                // here.
                requestDownload(downloadUrl);
            } else {
                Toast.makeText(BaseActivity.this, "파일 다운로드 권한이 필요합니다, 다운로드를 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The file name comes from the "pName" query parameter, so "...?pName=a.pdf" gives "a.pdf". If
     * parsing throws, the name is the current milliseconds plus the address's last four
     * characters, such as "<millis>.zip". If the parameter is absent, the name is "temp.txt".
     */
    protected void requestDownload(String downloadPath){

        String filename = "";
        try {
            Uri uri = Uri.parse(downloadPath);
            filename = uri.getQueryParameter("pName");
        } catch (Exception e){
            e.printStackTrace();
            filename = System.currentTimeMillis() + downloadPath.substring(downloadPath.length() - 4, downloadPath.length());
        }

        if(filename == null) filename = "temp.txt";
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = null;
        // DownloadManager.Request rejects addresses that are not http or https. In that case a
        // toast is shown and nothing is enqueued, although downloadFileName is still updated
        // below.
        try {
            request = new DownloadManager.Request(Uri.parse(downloadPath));
        } catch (Exception e){
            showToast("내려받을 수 없는 주소입니다.");
        }

        String root = "";
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            root = Environment.getRootDirectory().toString();
        }else{
            root = Environment.getExternalStorageDirectory().toString();
        }

        File dir = new File(root + File.separator + "occs");

        if(!dir.exists()){
            dir.mkdirs();
        }

        // Recorded before enqueueing, so the completion receiver rebuilds the same path.
        downloadFileName = filename;

        if(request != null) {
            // The destination is Downloads/ohmyapp/<filename>, which is the path mCompleteReceiver
            // reads back on completion.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + "ohmyapp/" + filename);
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
            request.allowScanningByMediaScanner();
            // The system notification stays visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setDescription("/occs" + File.separator + filename + " - OCCS로 부터 다운로드");
            request.setTitle(filename);

            downloadManager.enqueue(request);
        }
    }

    /**
     * Returns true only below Android M or when write access is already granted. Otherwise it
     * requests the permission and returns false, and the outcome arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Shows the explanation toast only when the system reports that the user has refused
            // before.
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this,	"파일 다운로드 권한이 필요합니다.", Toast.LENGTH_LONG).show();
            }

            requestPermissions(new String[] {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, PERMISSION_REQUEST);
        } else {
            return true;
        }

        return false;
    }
}
