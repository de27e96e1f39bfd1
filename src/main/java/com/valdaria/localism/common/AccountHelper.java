/*
 * Keeps the current account as one in-memory MyAccount copy, tied to an id saved under "current"
 * in the "config" preferences. reset runs on an io thread, loads the Account row for that id or
 * creates a placeholder with id -1, and reports true or false on the main thread. signin clears
 * marks on Localism rows, takes an Account from doSignin, saves its id and writes it to Realm.
 * reset must run before setSchema or signin, since both read mAccount.
 */
package com.valdaria.localism.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdaria.localism.bean.Account;
import com.valdaria.localism.bean.Localism;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AccountHelper {
    private MyAccount mAccount;

    private AccountHelper() {
    }

    /**
     * The holder class is loaded on the first call here, which creates the single instance then;
     * every call returns that same object.
     */
    public static AccountHelper getInstance() {
        return AccountHelperHolder.INSTANCE;
    }

    private static class AccountHelperHolder {
        private static final AccountHelper INSTANCE = new AccountHelper();
    }

    public MyAccount getAccount() {
        return mAccount;
    }

    public boolean isSignin() {
        // Id -1 is the placeholder that reset writes, so a fresh install reads as not signed in.
        return mAccount != null && mAccount.id != -1L;

    }

    public void setSchema(int schema) {
        // Runs on the caller's thread and needs mAccount to be set by reset; the whole row is
        // rewritten from the in-memory copy, keyed by id.
        Realm realm = Realm.getDefaultInstance();
        mAccount.schema = schema;
        Account account = mAccount.toRaw();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
        realm.close();
    }

    public void reset(final Context context, Action1<Boolean> callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Realm mRealm = Realm.getDefaultInstance();
                try {
                    Account account = mRealm.where(Account.class)
                            .equalTo("id", getCurrentId(context)).findFirst();
                    // Example: with nothing saved, getCurrentId gives -1. The first run finds no
                    // row with id -1, so it creates one with schema 0 and saves -1 as current, and
                    // later runs find that row.
                    if (account == null) {
                        account = new Account();
                        account.setId(-1L);
                        account.setSchema(0);
                        mRealm.beginTransaction();
                        mRealm.copyToRealmOrUpdate(account);
                        mRealm.commitTransaction();
                        setCurrentId(context, -1L);
                    }
                    // The copy holds plain fields, so it stays readable after the Realm below is
                    // closed and from other threads.
                    mAccount = new MyAccount(account);
                    subscriber.onNext(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onNext(false);
                } finally {
                    mRealm.close();
                }
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }


    private long getCurrentId(Context context) {
        SharedPreferences cfg = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return cfg.getLong("current", -1);
    }

    private void setCurrentId(Context context, long id) {
        SharedPreferences cfg = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cfg.edit();
        editor.putLong("current", id);
        editor.apply();
    }

    public void signin(final Context context,
                       Subscriber<Boolean> subscriber, final String name, final String pass) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Realm mRealm = Realm.getDefaultInstance();
                try {
                    // Zeroes the grade and fav fields of every marked Localism row before doSignin
                    // imports rows, so marks left from earlier data do not survive.
                    RealmResults<Localism> list = mRealm.where(Localism.class)
                            .greaterThan("grade", 0)
                            .or().equalTo("fav", true).findAll();
                    mRealm.beginTransaction();
                    for (Localism mLocalism : list) {
                        mLocalism.setGrade(0);
                        mLocalism.setGrade_time(0);
                        mLocalism.setFav(false);
                        mLocalism.setFav_time(0);
                    }
                    mRealm.commitTransaction();
                    Account account = doSignin(context, mRealm, name, pass);
                    // mAccount is replaced before the id is saved and the row is written, so an
                    // exception after this point still leaves the new MyAccount in memory while
                    // onError is sent.
                    mAccount = new MyAccount(account);
                    setCurrentId(context, mAccount.id);
                    mRealm.beginTransaction();
                    mRealm.copyToRealmOrUpdate(account);
                    mRealm.commitTransaction();
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    mRealm.close();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    /**
     * Builds the account from fixed values but keeps the schema of the current mAccount. It then
     * imports Localism rows from the test_account.txt asset, updating rows whose primary key
     * exists and creating the rest. The realm must not already be in a transaction, because this
     * method begins its own.
     */
    public Account doSignin(Context context, Realm realm, String name, String pass) throws IOException{
        Account account = new Account();
        account.setId(123);
        account.setToken("YSDKKSFOCAU===");
        account.setName("SampleUser");
        account.setSignup_time(1447948800000L);
        account.setSchema(mAccount.schema);
        InputStream is = context.getResources().getAssets().open("test_account.txt");
        realm.beginTransaction();
        realm.createOrUpdateAllFromJson(Localism.class, is);
        realm.commitTransaction();
        return account;
    }

    private boolean signOut() {
        return true;
    }

    public boolean update(Context context) {
        return true;
    }


    /**
     * A detached copy of an Account. toRaw makes a new unmanaged Account from it, and
     * copyToRealmOrUpdate then replaces the stored row with the same id.
     */
    public class MyAccount {
        public String token;
        public String name;
        public long signup_time;
        public long id;
        public int schema;

        public MyAccount(Account account) {
            id = account.getId();
            token = account.getToken();
            name = account.getName();
            signup_time = account.getSignup_time();
            schema = account.getSchema();
        }

        public Account toRaw() {
            Account account = new Account();
            account.setId(id);
            account.setToken(token);
            account.setName(name);
            account.setSignup_time(signup_time);
            account.setSchema(schema);
            return account;
        }
    }
}
