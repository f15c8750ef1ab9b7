/*
 * Process-wide holder of the signed-in User. The object itself lives only in memory, while each of
 * its fields is mirrored into PreferenceUtils so that it persists. setUser writes all fields, or
 * blanks them all when given null. clean blanks the same keys and discards the singleton, so the
 * next getInstance returns a fresh instance whose user is null. Every call goes through
 * App.getAppContext, so App.onCreate must have run first.
 */
package com.lanlelia.data;

import com.lanlelia.Untils.PreferenceUtils;
import com.lanlelia.app.App;
import com.lanlelia.model.User;

public class DataSource {


    /**
     * Created lazily by getInstance and set back to null by clean. Code that kept the old
     * reference still sees that instance and its user.
     */
    private static DataSource mInstance = null;
    private DataSource() {
    }
    /**
     * This field is never filled from preferences here. A new instance starts with null even when
     * the stored name, token and other fields are still present.
     */
    private User user;


    /**
     * Writes empty strings, and false for auto, to the same eighteen keys as the null branch of
     * setUser. It leaves this instance's user field untouched; only dropping mInstance makes later
     * getInstance callers see no user.
     */
    public void clean() throws Exception {
        PreferenceUtils.getInstance(App.getAppContext()).setPassWord("");
        PreferenceUtils.getInstance(App.getAppContext()).setUserName("");
        PreferenceUtils.getInstance(App.getAppContext()).setSex("");
        PreferenceUtils.getInstance(App.getAppContext()).setPhone("");
        PreferenceUtils.getInstance(App.getAppContext()).setAvatar("");
        PreferenceUtils.getInstance(App.getAppContext()).setCity("");
        PreferenceUtils.getInstance(App.getAppContext()).setToken("");
        PreferenceUtils.getInstance(App.getAppContext()).setQQ("");
        PreferenceUtils.getInstance(App.getAppContext()).setWX("");
        PreferenceUtils.getInstance(App.getAppContext()).setSCLX("");
        PreferenceUtils.getInstance(App.getAppContext()).setSCLX2("");
        PreferenceUtils.getInstance(App.getAppContext()).setSCLX3("");
        PreferenceUtils.getInstance(App.getAppContext()).setSCLX4("");
        PreferenceUtils.getInstance(App.getAppContext()).setRYToken("");
        PreferenceUtils.getInstance(App.getAppContext()).setAuto(false);
        PreferenceUtils.getInstance(App.getAppContext()).setId("");
        PreferenceUtils.getInstance(App.getAppContext()).setProvince("");
        PreferenceUtils.getInstance(App.getAppContext()).setZJJS("");
        mInstance=null;
    }

    /**
     * The first null check skips the lock once an instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static DataSource getInstance() {
        if (mInstance == null) {
            synchronized (DataSource.class) {
                if (mInstance == null) {
                    mInstance = new DataSource();
                }
            }
        }

        return mInstance;
    }

    /**
     * The in-memory reference is replaced before any preference write. If one write throws
     * partway, getUser already returns the new user while only the fields before the failing call
     * have been stored.
     */
    public void setUser(User user) throws Exception {
        this.user = user;
        if (user != null) {
            PreferenceUtils.getInstance(App.getAppContext()).setPassWord(user.password);
            PreferenceUtils.getInstance(App.getAppContext()).setUserName(user.name);
            PreferenceUtils.getInstance(App.getAppContext()).setSex(user.sex);
            PreferenceUtils.getInstance(App.getAppContext()).setPhone(user.phone);
            PreferenceUtils.getInstance(App.getAppContext()).setAvatar(user.avatar);
            PreferenceUtils.getInstance(App.getAppContext()).setProvince(user.province);
            PreferenceUtils.getInstance(App.getAppContext()).setCity(user.city);
            PreferenceUtils.getInstance(App.getAppContext()).setToken(user.token);
            PreferenceUtils.getInstance(App.getAppContext()).setRYToken(user.ry_token);
            PreferenceUtils.getInstance(App.getAppContext()).setAuto(user.auto);
            PreferenceUtils.getInstance(App.getAppContext()).setQQ(user.qq);
            PreferenceUtils.getInstance(App.getAppContext()).setWX(user.wx);
            PreferenceUtils.getInstance(App.getAppContext()).setSCLX(user.sclx);
            PreferenceUtils.getInstance(App.getAppContext()).setSCLX2(user.sclx2);
            PreferenceUtils.getInstance(App.getAppContext()).setSCLX3(user.sclx3);
            PreferenceUtils.getInstance(App.getAppContext()).setSCLX4(user.sclx4);
            PreferenceUtils.getInstance(App.getAppContext()).setId(user.id);
            PreferenceUtils.getInstance(App.getAppContext()).setZJJS(user.zjjs);

        } else {
            PreferenceUtils.getInstance(App.getAppContext()).setPassWord("");
            PreferenceUtils.getInstance(App.getAppContext()).setUserName("");
            PreferenceUtils.getInstance(App.getAppContext()).setSex("");
            PreferenceUtils.getInstance(App.getAppContext()).setPhone("");
            PreferenceUtils.getInstance(App.getAppContext()).setAvatar("");
            PreferenceUtils.getInstance(App.getAppContext()).setCity("");
            PreferenceUtils.getInstance(App.getAppContext()).setToken("");
            PreferenceUtils.getInstance(App.getAppContext()).setQQ("");
            PreferenceUtils.getInstance(App.getAppContext()).setWX("");
            PreferenceUtils.getInstance(App.getAppContext()).setSCLX("");
            PreferenceUtils.getInstance(App.getAppContext()).setSCLX2("");
            PreferenceUtils.getInstance(App.getAppContext()).setSCLX3("");
            PreferenceUtils.getInstance(App.getAppContext()).setSCLX4("");
            PreferenceUtils.getInstance(App.getAppContext()).setRYToken("");
            PreferenceUtils.getInstance(App.getAppContext()).setAuto(false);
            PreferenceUtils.getInstance(App.getAppContext()).setId("");
            PreferenceUtils.getInstance(App.getAppContext()).setProvince("");
            PreferenceUtils.getInstance(App.getAppContext()).setZJJS("");
        }
    }

    /**
     * Returns only the in-memory object set by setUser. After clean or a process restart it is
     * null until setUser is called again.
     */
    public User getUser() {
        return user;
    }


}
