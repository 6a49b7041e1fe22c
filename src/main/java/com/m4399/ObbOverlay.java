/*
 * Shows a non-cancelable progress dialog while a background thread copies the .obb assets, then
 * asks the user to restart. onActivityCreate builds the dialog on the calling thread before
 * starting the thread, so the views exist before any message arrives. The thread posts percents
 * and a final result through a Handler on the main looper, and handleMessage updates the views
 * there. Pressing the restart button relaunches the app's launch activity and kills the current
 * process.
 */
package com.m4399;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ObbOverlay implements Runnable, Handler.Callback, DialogInterface.OnClickListener {

    private Activity mActivity;
    private ProgressBar mProgressBar;
    private TextView mPercentText;
    private Handler mHandler;
    private AlertDialog mDialog;

    private ObbOverlay(Activity act) {
        mActivity = act;
        // Bound to the main looper with this object as callback, so handleMessage runs on the UI
        // thread even though run() posts from a worker thread.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Returns at once when needsExtraction is false; otherwise it expects to be on the UI thread,
     * since it creates and shows views.
     */
    public static void onActivityCreate(Activity act) {
        if (!ObbExtractor.needsExtraction(act)) return;
        ObbOverlay o = new ObbOverlay(act);
        o.showProgressDialog();
        new Thread(o).start();
    }

    private void showProgressDialog() {
        Context ctx = mActivity;
        // Sizes are given in dp and scaled by density; at 2.0, the 24 dp padding becomes 48 px and
        // the 8 dp gap 16 px.
        float dp = ctx.getResources().getDisplayMetrics().density;

        ProgressBar pb = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        pb.setMax(100);
        mProgressBar = pb;

        TextView tv = new TextView(ctx);
        tv.setText("0%");
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, (int)(8 * dp), 0, 0);
        mPercentText = tv;

        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.VERTICAL);
        int pad = (int)(24 * dp);
        ll.setPadding(pad, pad, pad, pad);
        ll.addView(pb);
        ll.addView(tv);

        AlertDialog.Builder b = new AlertDialog.Builder(ctx);
        b.setTitle("\u91ca\u653e\u6e38\u620f\u8d44\u6e90");
        b.setView(ll);
        // Back presses can't close it, so it stays until the completion message dismisses it.
        b.setCancelable(false);
        mDialog = b.create();
        mDialog.show();
    }

    @Override
    public void run() {
        boolean extracted = false;
        try {
            extracted = ObbExtractor.extractAll(mActivity, mHandler);
        } catch (Exception e) {}
        // Completion (what 1) is sent even when extraction throws, so the progress dialog is
        // always replaced; its arg1 is 1 only when every file was copied. Progress messages use
        // what 0, with the percent in arg1.
        Message.obtain(mHandler, 1, extracted ? 1 : 0, 0).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // extraction finished; on failure the restart extracts again
            mDialog.dismiss();
            AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
            if (msg.arg1 == 1) {
                b.setTitle("\u91ca\u653e\u5b8c\u6210");
                b.setMessage("\u6e38\u620f\u8d44\u6e90\u5df2\u91ca\u653e\u5b8c\u6bd5\uff0c\u8bf7\u91cd\u542f\u6e38\u620f\u4ee5\u52a0\u8f7d\u8d44\u6e90");
            } else {
                b.setTitle("\u91ca\u653e\u5931\u8d25");
                b.setMessage("\u6e38\u620f\u8d44\u6e90\u91ca\u653e\u5931\u8d25\uff0c\u8bf7\u91cd\u542f\u6e38\u620f\u91cd\u8bd5");
            }
            b.setPositiveButton("\u91cd\u542f\u6e38\u620f", this);
            b.setCancelable(false);
            b.show();
            return true;
        }
        // Any what other than 1 is treated as progress, with the percent in arg1.
        int pct = msg.arg1;
        mProgressBar.setProgress(pct);
        mPercentText.setText(pct + "%");
        return true;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        Activity activity = mActivity;
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        // The process is killed whether or not a launch intent was found.
        Process.killProcess(Process.myPid());
    }
}
