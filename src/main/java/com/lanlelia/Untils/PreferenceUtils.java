/*
 * Keeps user profile values in the app's private "UserInfo" SharedPreferences file, with one
 * string or boolean per key. Callers get the single instance through getInstance. The first call
 * creates the preferences handle, and every call opens a fresh editor into the static editor
 * field. Each setter puts one value on that shared editor and commits it at once. Each getter
 * reads straight from the preferences and returns an empty string, false or true when the key was
 * never written.
 */
package com.lanlelia.Untils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息工具类，用来存储用户信息
 */

public class PreferenceUtils {

    /**
     * Static, so the handle built from the first Context passed to getInstance serves every later
     * caller.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Assigned only in getInstance, so every setter depends on getInstance having run first; all
     * setters write through whichever editor was assigned last.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Private, so the only way to create an instance is getInstance.
     */
    private PreferenceUtils(Context context){
        mSharedPreferences=context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
    }
    private static PreferenceUtils mPreferenceUtils = null;

    public static final String PREFERENCE_NAME = "UserInfo";
    /**
     * Key names in the preferences file; renaming one leaves values saved under the old name
     * unread by the getters.
     */
    private String PASSWORD="password";
    private String SEX="sex";
    private String PHONE="phone";
    private String AVATAR="avatar";
    private String TOKEN="token";
    private String NAME="name";
    private String PROVINCE="province";
    private String CITY="city";
    private String AUTO="auto";
    private String QQ="qq";
    private String WX="wx";
    private String SCLX="sclx";
    private String SCLX2="sclx2";
    private String SCLX3="sclx3";
    private String SCLX4="sclx4";
    private String ZJJS="zjjs";
    private String RYTOKEN="rytoken";
    private String ID="id";
    private String ISFIRST="isfirst";

    /**
     * Lazily creates the instance on the first call; later calls with a different Context reuse
     * the original preferences handle.
     */
    public static PreferenceUtils getInstance(Context context){
        if(mPreferenceUtils==null){
            mPreferenceUtils=new PreferenceUtils(context);
        }
        // Runs on every call, not only the first, so each caller starts from a new editor with no
        // pending changes.
        editor = mSharedPreferences.edit();
        return mPreferenceUtils;
    }
    public void setAuto(boolean auto) throws Exception{
        editor.putBoolean(AUTO,auto);
        // commit writes to storage before returning; its boolean success result is not checked
        // here or in any other setter.
        editor.commit();
    }
    public boolean getAuto(){
        // Defaults to false, so auto reads as off until setAuto(true) has been committed.
        return mSharedPreferences.getBoolean(AUTO,false);
    }
    /**
     * 设置密码
     */
    public void setPassWord(String pwd) throws Exception{
        editor.putString(PASSWORD,pwd);
        editor.commit();
    }
    public String getPassWord() throws Exception{
        // Returns an empty string rather than null when no password was ever stored; the other
        // string getters behave the same way.
        return mSharedPreferences.getString(PASSWORD,"");
    }
    public void setToken(String token) throws Exception{
        editor.putString(TOKEN,token);
        editor.commit();
    }
    public String getToken(){
        return mSharedPreferences.getString(TOKEN,"");
    }
    public  void setAvatar(String avatar)throws Exception{
        editor.putString(AVATAR,avatar);
        editor.commit();
    }
    public String getAvatar(){
        return mSharedPreferences.getString(AVATAR,"");
    }
    public void setUserName(String name){
        editor.putString(NAME,name);
        editor.commit();
    }
    public String getUserName(){
        return mSharedPreferences.getString(NAME,"");
    }
    public void setSex(String sex){
        editor.putString(SEX,sex);
        editor.commit();
    }
    public String getSex(){
        return mSharedPreferences.getString(SEX,"");
    }
    public void setPhone(String phone){
        editor.putString(PHONE,phone);
        editor.commit();
    }
    public String getPhone(){
        return mSharedPreferences.getString(PHONE,"");
    }
    public void setCity(String city){
        editor.putString(CITY,city);
        editor.commit();
    }
    public String getCity(){
        return mSharedPreferences.getString(CITY,"");
    }
    public void setProvince(String province){
        editor.putString(PROVINCE,province);
        editor.commit();
    }
    public String getProvince(){
        return mSharedPreferences.getString(PROVINCE,"");
    }
    public void setRYToken(String token){
        editor.putString(RYTOKEN,token);
        editor.commit();
    }
    public String getRYToken(){
        return mSharedPreferences.getString(RYTOKEN,"");
    }
    public void setQQ(String qq){
        editor.putString(QQ,qq);
        editor.commit();
    }
    public String getQQ(){
        return mSharedPreferences.getString(QQ,"");
    }
    public void setWX(String wx){
        editor.putString(WX,wx);
        editor.commit();
    }
    public String getWX(){
        return mSharedPreferences.getString(WX,"");
    }
    public void setSCLX(String sclx){
        editor.putString(SCLX,sclx);
        editor.commit();
    }
    public String getSCLX(){
        return mSharedPreferences.getString(SCLX,"");
    }
    public void setSCLX2(String sclx){
        editor.putString(SCLX2,sclx);
        editor.commit();
    }
    public String getSCLX2(){
        return mSharedPreferences.getString(SCLX2,"");
    }
    public void setSCLX3(String sclx){
        editor.putString(SCLX3,sclx);
        editor.commit();
    }
    public String getSCLX3(){
        return mSharedPreferences.getString(SCLX3,"");
    }
    public void setSCLX4(String sclx){
        editor.putString(SCLX4,sclx);
        editor.commit();
    }
    public String getSCLX4(){
        return mSharedPreferences.getString(SCLX4,"");
    }
    public void setId(String id){
        editor.putString(ID,id);
        editor.commit();
    }
    public String getId(){
        return mSharedPreferences.getString(ID,"");
    }
    public void setZJJS(String zjjs){
        editor.putString(ZJJS,zjjs);
        editor.commit();
    }
    public String getZJJS(){
        return mSharedPreferences.getString(ZJJS,"");
    }
    /*首次登陆标记*/
    public void setFirst(boolean isFirst){
        editor.putBoolean(ISFIRST,isFirst);
        editor.commit();
    }
    public boolean isFirst(){
        // Defaults to true, so a fresh install reports a first login until setFirst(false) has
        // been committed.
        return mSharedPreferences.getBoolean(ISFIRST,true);
    }
}
