// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks for runtime permissions through a headless fragment and emits the results.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    static final String TAG = RxPermissions.class.getSimpleName();

    /** The item to start a request stream with: Observable.just(TRIGGER).compose(ensureEach(...)). */
    public static final Object TRIGGER = new Object();

    private final Context context;
    private final FragmentManager fragmentManager;
    private RxPermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.context = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        this.context = fragment.requireContext();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    /** Each upstream item asks for the permissions and emits one Permission per permission, in order. */
    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        return new ObservableTransformer<T, Permission>() {
            @Override
            public ObservableSource<Permission> apply(Observable<T> upstream) {
                return upstream.flatMap(new Function<T, ObservableSource<Permission>>() {
                    @Override
                    public ObservableSource<Permission> apply(T o) {
                        return requestImplementation(permissions);
                    }
                });
            }
        };
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Observable<Permission> requestImplementation(String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
        }
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        RxPermissionsFragment f = getFragment();
        for (String permission : permissions) {
            // Unlike the library, this does not check whether the permission is revoked by policy
            // and report it at once as denied. Such a permission goes on to be requested like any
            // other.
            if (isGranted(permission)) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            PublishSubject<Permission> subject = f.getSubjectByPermission(permission);
            if (subject == null) {
                unrequested.add(permission);
                subject = PublishSubject.create();
                f.setSubjectForPermission(permission, subject);
            }
            list.add(subject);
        }
        if (!unrequested.isEmpty()) {
            f.requestPermissionsFromActivity(unrequested.toArray(new String[0]));
        }
        return Observable.concat(Observable.fromIterable(list));
    }

    private synchronized RxPermissionsFragment getFragment() {
        if (fragment == null) {
            RxPermissionsFragment found = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
            if (found == null) {
                found = new RxPermissionsFragment();
                fragmentManager.beginTransaction().add(found, TAG).commitNow();
            }
            fragment = found;
        }
        return fragment;
    }
}
