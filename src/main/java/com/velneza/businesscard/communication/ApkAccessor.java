/*
 * Adds user feedback on failure to the inherited download accessor. onException lets the parent
 * handle the exception first. Then, unless mToastError is off, it picks a network or system error
 * string from the exception class, using the same rule as ApiAccessor, and posts a short toast
 * through the inherited mHandler. Unlike ApiAccessor, it adds nothing to successful downloads.
 */
package com.velneza.businesscard.communication;

import android.content.Context;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.lib.communication.http.DownloadAccessor;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

/**
 * Downloads apk files.
 *
 */
public class ApkAccessor extends DownloadAccessor {
    /**
     * True by default; setToastError(false) turns off failure toasts for this instance only.
     */
    private boolean mToastError = true;

    public ApkAccessor(Context context) {
        super(context);
    }

    @Override
    protected void onException(Exception e) {
        super.onException(e);

        if (mToastError) {
            int msgId;
            if (e instanceof SocketException
                    || e instanceof InterruptedIOException
                    || e instanceof UnknownHostException
                    || e instanceof UnknownServiceException
                    ) {
                msgId = R.string.err_network;
            } else {
                msgId = R.string.err_system;
            }

            final int messageId = msgId;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, messageId, Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    public boolean isToastError() {
        return mToastError;
    }

    public void setToastError(boolean toastError) {
        mToastError = toastError;
    }
}
