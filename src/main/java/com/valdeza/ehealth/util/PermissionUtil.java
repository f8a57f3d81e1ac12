/*
 * Wraps runtime permission requests for storage, contacts, location, phone state, camera, and
 * camera plus audio, each made through RxPermissions bound to the given Activity. Every method
 * subscribes to a single Boolean result and reacts in the callback. Most show a toast from the
 * application instance on denial; storage creates the app's storage folders on success, and
 * location starts location updates on success. Methods taking a ResultCallback then pass the same
 * flag on, and a null callback is allowed. Results arrive asynchronously, so callers must act
 * inside the callback rather than after the call returns.
 */
package com.valdeza.ehealth.util;

import android.Manifest;
import android.app.Activity;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

/**
 * @brief 检查PERMISSION
 * 
 */
public class PermissionUtil
{
    /**
     * Receives the outcome once the user answers or the permission was already held; success is
     * true only when every requested permission was granted.
     */
    public interface ResultCallback
    {
        void onResult(boolean success);
    }
    // 存储权限
    public static void requestStoragePermission(Activity context)
    {
        // This method has no callback. Denial only shows a toast, and the storage folders are
        // created only after a grant, so code that needs them cannot assume they exist until this
        // resolves.
        new RxPermissions(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean granted)
            {
                if (!granted) {
                    com.valdeza.lib.util.ToastUtil.show(ISATApplication.getInstance(), R.string.permission_write_storage);
                } else {
                    ISATApplication.createStorageDirs();
                }
            }
        });
    }

    // 通讯录权限
    public static void requestContactsPermission(Activity context, final ResultCallback handler)
    {
        new RxPermissions(context).request(Manifest.permission.READ_CONTACTS).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean granted)
            {
                if (!granted) {
                    com.valdeza.lib.util.ToastUtil.show(ISATApplication.getInstance(), R.string.permission_contacts);
                }
                
                // The handler is optional; when present it is called for both outcomes, after any
                // toast.
                if (handler != null) {
                    handler.onResult(granted);
                }
            }
        });
    }
    
    // 定位权限
	public static void requestLocationPermission(Activity context)
	{
	    // Starts location on a grant without notifying the caller.
	    requestLocationPermission(context, null);
	}
    public static void requestLocationPermission(Activity context, final ResultCallback handler)
    {
        // Both location permissions are requested together, so granted is true only if coarse and
        // fine are both allowed. Unlike the other requests, denial shows no toast.
        new RxPermissions(context).request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean granted)
            {
            	if (granted) {
					ISATApplication.getInstance().startLocation();
				}
            	
            	if (handler != null) {
            	    handler.onResult(granted);
                }
            }
        });
    }
    
    // 电话状态权限
    public static void requestPhoneStatePermission(Activity context, final ResultCallback handler)
    {
        new RxPermissions(context).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean granted)
            {
                if (!granted) {
                    com.valdeza.lib.util.ToastUtil.show(ISATApplication.getInstance(), R.string.permission_phone_state);
                }

                if (handler != null) {
                    handler.onResult(granted);
                }
            }
        });
    }

    public static void requestCameraAudioPermission(Activity context, final ResultCallback handler)
    {
        new RxPermissions(context).request(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean granted)
            {
                if (!granted) {
                    com.valdeza.lib.util.ToastUtil.show(ISATApplication.getInstance(), R.string.camera_audio_fail);
                }

                if (handler != null) {
                    handler.onResult(granted);
                }
            }
        });
    }

    // 相机权限
    public static void requestCameraPermission(Activity context, final ResultCallback handler)
    {
        new RxPermissions(context).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean granted)
            {
                if (!granted) {
                    com.valdeza.lib.util.ToastUtil.show(ISATApplication.getInstance(), R.string.permission_camera);
                }

                if (handler != null) {
                    handler.onResult(granted);
                }
            }
        });
    }
}
