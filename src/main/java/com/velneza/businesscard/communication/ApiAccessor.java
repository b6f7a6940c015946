/*
 * Shows server messages and request failures to the user as short toasts around the inherited JSON
 * access. access lets the parent run and decode the request, then, if the decoded object is a
 * Result with a message, posts that message as a toast. onException lets the parent handle the
 * failure, then maps the exception class to one of two string resources and posts that. Both paths
 * check the same mToastError flag, so callers can silence them with setToastError(false).
 */
package com.velneza.businesscard.communication;

import android.content.Context;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.data.Result;
import com.velneza.lib.communication.http.JSONAccessor;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

/**
 * Access to the API Server
 *
 */
public class ApiAccessor extends JSONAccessor {
    /**
     * Defaults to true, so every new instance shows toasts until a caller turns this off.
     */
    private boolean mToastError = true;

    public ApiAccessor(Context context) {
        super(context, 1);
    }

    @Override
    protected <T> T access(String url, Object param, Class<T> returnType) throws Exception{
        // The parent's result is returned unchanged; the toast below is only a side effect.
        final T result=super.access(  url,param, returnType);
        //Tip error information when there is Message in result.
        if(result!=null && result instanceof Result){
            final Result resultDto=(Result)result;
            // Any non-null message is posted, even an empty one, and the flag is read now, not
            // when the runnable later runs.
            if(resultDto.getMessage()!=null&&mToastError){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,resultDto.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return result;
    }

    @Override
    protected void onException(Exception e) {
        super.onException(e);

        if(mToastError){
            int msgId;
            // SocketTimeoutException extends InterruptedIOException, so a timeout counts as a
            // network error; any other class, such as an IOException from a bad response, gets
            // err_system.
            if (e instanceof SocketException
                    ||e instanceof InterruptedIOException
                    ||e instanceof UnknownHostException
                    ||e instanceof UnknownServiceException
                    ) {
                msgId=R.string.err_network;
            } else {
                msgId=R.string.err_system;
            }

            // Gives the anonymous Runnable a final local to capture.
            final int messageId=msgId;
            mHandler.post( new Runnable(){
                @Override
                public void run(){
                    Toast.makeText(mContext,messageId,Toast.LENGTH_SHORT).show();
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
