/*
 * Waiting screen that binds to OpenService, asks it to prepare the book, shows its progress and
 * hands the finished epub to LinksRerader. Book details are stored in static fields by
 * openBookPath before launch, because the service call reads them once the binding connects. A
 * timer posts to a UI handler every 500 ms, which polls showMessage and shows how long the current
 * message has stayed unchanged. A registered receiver waits for the ready broadcast and opens the
 * reader only when the book id and expected path match.
 */
package com.velrevio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.TextView;

import com.velrevio.LinksRerader;
import com.velrevio.OpenService;

import java.util.Timer;
import java.util.TimerTask;

import org.zenvovel.util.PageUtill;
import org.geometerplus.zlibrary.ui.android.IOpenBook;
import org.geometerplus.zlibrary.ui.android.R;

public class OpenActivity extends Activity {
    /**
     * Static so values set by openBookPath before startActivity are visible to the new instance; a
     * later call overwrites them.
     */
    private static String bookPath;
    private static String bookName;
    private static String bookID;
    private static String password;
    private IntentFilter filter = new IntentFilter(
            OpenService.LINKS_OPEN_BOOK_ACTION);
    private TextView txtView;
    Timer timer = new Timer();
    private TextView txtTime;
    public static void openBookPath(Activity context,
                                    String path, String bookName, String bookID,String password) {
        PageUtill.resetPageNo();
        bookPath = path;
        OpenActivity.bookName = bookName;
        OpenActivity.bookID = bookID;
        OpenActivity.password = password;
        Intent intent = new Intent();
        intent.setClass(context, OpenActivity.class);
        context.startActivity(intent);
        context.finish();
    }

    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            // Runs on the timer thread, so it only posts a message; the handler updates the views
            // on the UI thread.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    Handler handler = new Handler() {
        // Time the currently shown message first appeared, used to compute how long it has stayed
        // on screen.
        private long time;

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            IOpenBook opener = OpenActivity.this.opener;
            try {
                if(opener!=null){
                    long dur = 0;
                    // A changed message restarts the clock and shows 0; an unchanged one shows the
                    // elapsed time, e.g. first seen at 1000 ms and now 2500 ms gives 1500 plus the
                    // unit suffix.
                    if(!OpenActivity.this.opener.showMessage().equals(txtView.getText().toString())){
                        time = System.currentTimeMillis();
                    }else{
                        dur = System.currentTimeMillis() - time;
                    }
                    txtTime.setText(dur+"毫秒");
                    txtView.setText(OpenActivity.this.opener.showMessage());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };

    public IOpenBook opener;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service. We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.
            opener = IOpenBook.Stub.asInterface(service);
            try {
                // The book request goes out as soon as the binding connects, using the static
                // fields set by openBookPath.
                opener.openBookPath(bookPath, bookName, bookID,password);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            opener = null;
        }
    };
    OpenBookSuccessReceiver receiver;

    private class OpenBookSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (OpenService.LINKS_OPEN_BOOK_ACTION.equals(action)) {
                String uuid = intent.getStringExtra("bookid");
                String path = intent.getStringExtra("path");
                // Rebuilds the cache path the service uses so broadcasts for another book or file
                // are ignored, e.g. bookID 42 only accepts filesDir/d42.epub.
                String expectedPath = getFilesDir().getPath() + "/d" + bookID + ".epub";
                if (TextUtils.equals(bookID, uuid) && expectedPath.equals(path)) {
                    LinksRerader.openBookPath(OpenActivity.this, path, bookName,
                            bookID);
                }
            }
            if (OpenService.LINKS_OPEN_BOOK_MSG_ACTION.equals(action)) {
                String uuid = intent.getStringExtra("bookid");
                String msg = intent.getStringExtra("msg");
                txtView.setText(msg);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.links_open);
        txtView = (TextView) findViewById(R.id.txtInfor);
        txtTime = (TextView) findViewById(R.id.txtTime);
        // First tick after 1 ms, then every 500 ms until onDestroy cancels the timer.
        timer.schedule(timerTask, 1, 500);
        // Binding is posted to the handler so it runs after onCreate returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(OpenActivity.this, OpenService.class);
                bindService(i, mConnection, Context.BIND_AUTO_CREATE);

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps repeated onStart calls from registering a second receiver; it is
        // unregistered only in onDestroy.
        if (receiver == null) {
            receiver = new OpenBookSuccessReceiver();
            registerReceiver(receiver, filter);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the book is being prepared.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further polls, and unbinding releases the connection made in
        // onCreate.
        timer.cancel();
        unbindService(mConnection);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
