/*
 * Binds the player's save data to an email account on a remote server and syncs that data both
 * ways. A singleton holds the bound email and the server's token, secret and uid, which are loaded
 * from and written to key-value defaults through SNSConfigManager. Binding runs from an input
 * dialog through createAuth to a server callback that either stores the credentials or asks to
 * switch accounts. updateData packs game resources, the save string and stats into one delimited
 * string and uploads it, while getRemoteData downloads, verifies and writes save.dat and stats,
 * then tells SNSServerHelper that loading finished or asks for a restart. The currentTask field
 * keeps one request in flight at a time, and every success and failure callback resets it.
 */
package com.evsara.snsutils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    绑定邮箱说明:

    用户提供邮箱和密码,服务器返回uid,token,secret. 绑定后用于上传和下载远程存档.

    数据定义:

    Key: email             Value: 绑定的邮箱
    Key: kEmailRDToken     Value: 用户token
    Key: kEmailRDSecret    Value: 用户secret
    Key: kEmailRDAccessUid Value: 用户uid
    Key: kLastUpdateAWS    存储上次更新的时间
    Key: kForceLoadAWS     为1时需要加载远程存档

 */

public class SNSBindMailHelper {

    /**
     * Preference keys for the stored credentials. BIND_EMAIL is also sent as the entity type to
     * the remote data helper, and getRemoteData only accepts downloaded entities whose type equals
     * it.
     */
    private static final String BIND_EMAIL = "email";
    private static final String EMAIL_REMOTE_DATA_TOKEN = "kEmailRDToken";
    private static final String EMAIL_REMOTE_DATA_SECRET = "kEmailRDSecret";
    private static final String EMAIL_REMOTE_DATA_UID = "kEmailRDAccessUid";



    /**
     * Values for currentTask. Any value other than NONE makes createAuth, updateData and
     * getRemoteData return at once without sending a request.
     */
    private static final int CURRENT_TASK_NONE = 0;
    private static final int CURRENT_TASK_CREATE = 1;
    private static final int CURRENT_TASK_UPDATE = 2;
    private static final int CURRENT_TASK_GET = 3;

    public static final int kBindHelperStatusGameStart = 1;
    public static final int kBindHelperStatusGameLoaded = 2;



    /**
     * savedEmail and the three remote fields mirror the stored preferences. inputEmail and
     * inputPassword hold the last dialog entry, which is reused to prefill the dialog and to fill
     * the backup email.
     */
    private String savedEmail;
    private String remoteDataToken;
    private String remoteDataSecret;
    private String remoteDataUid;
    private String inputEmail;
    private String inputPassword;

    private static SNSBindMailHelper _me = null;

    /**
     * Creates the singleton on first call and loads the stored credentials before returning it, so
     * isLoggedIn and getBindedEmail see saved data right away.
     */
    public static SNSBindMailHelper getHelper()
    {
        if (_me == null)
        {
            _me = new SNSBindMailHelper();
            _me.initHelper();
            _me.initSession();
        }
        
        return _me;
    }

    /**
     * 当前的任务,分别是创建任务,更新任务,查询任务
     */
    private int currentTask = CURRENT_TASK_NONE;

    /**
     * Assigned during field initialization, which runs before getHelper calls initSession, so
     * readToken already has a manager to read from.
     */
    private SNSConfigManager mgr = SNSConfigManager.getConfigManager();


    private void initHelper()
    {

    }


    /**
     * 一些初始化操作,当前仅为读取配置文件
     */
    public void initSession()
    {
        // Overwrites all four in-memory credential fields with the stored values, including fields
        // that were set from a server reply but not yet saved.
        readToken();
    }

    /**
     * 返回是否已经登录绑定邮箱了,仅作为本地数据用
     * @return
     */
    public boolean isLoggedIn()
    {
        // Only the token counts here, while updateData and getRemoteData also require the secret
        // before they send anything.
        return remoteDataToken != null;
    }


    /**
     * 保存认证数据,主要是uid,token,secret, 以及登录的邮箱.
     */
    private void saveToken()
    {
        // Persists whatever the fields hold at call time. For an existing account this runs only
        // after the user confirms the switch in showSwitchAccountAlert.
        mgr.setNSDefaultValue(BIND_EMAIL, savedEmail);
        mgr.setNSDefaultValue(EMAIL_REMOTE_DATA_TOKEN, remoteDataToken);
        mgr.setNSDefaultValue(EMAIL_REMOTE_DATA_SECRET, remoteDataSecret);
        mgr.setNSDefaultValue(EMAIL_REMOTE_DATA_UID, remoteDataUid);
    }

    private void readToken()
    {
        savedEmail = mgr.getNSDefaultValue(BIND_EMAIL);
        remoteDataToken = mgr.getNSDefaultValue(EMAIL_REMOTE_DATA_TOKEN);
        remoteDataSecret = mgr.getNSDefaultValue(EMAIL_REMOTE_DATA_SECRET);
        remoteDataUid = mgr.getNSDefaultValue(EMAIL_REMOTE_DATA_UID);
    }

    private void startBind()
    {
        createAuth();
    }


    /**
     * Sends the entered email and password to the server. It returns silently while another
     * request is running or when either input is null or empty. The reply code picks the next
     * dialog: 0 stores the credentials or offers an account switch, 1001 and 1004 show specific
     * errors, and other codes show the server's msg. The error dialogs reopen the email prompt
     * when dismissed.
     */
    private void createAuth()
    {
        if(currentTask != CURRENT_TASK_NONE)
            return;

        if(inputEmail == null || inputPassword == null || inputEmail.length() == 0 || inputPassword.length() == 0)
        {
            return;
        }

        AsyncHttpResponseHandler res = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String message) {
                // Reset first so that a retry started from any of the dialogs below is not blocked
                // by the in-flight check.
                currentTask = CURRENT_TASK_NONE;
                try {
                    JSONObject json = new JSONObject(message);
                    int returnVal = json.optInt("ret");
                    if(returnVal == 0)
                    {
                        Log.d("Bind Email", "createRemoteDataAuth onSuccess = " + message);

                        // 检查server端返回的newuser,判断是否为新用户
                        int new_user = json.optInt("newuser");
                        // A new account is persisted immediately. The hint dialog then offers to
                        // email the password.
                        if(new_user == 1)
                        {
                            savedEmail = inputEmail;
                            remoteDataToken = json.optString("token");
                            remoteDataSecret = json.optString("secret");
                            // uid is read as an int and stored as its decimal string, so 42
                            // becomes "42". A missing uid gives "0" because optInt defaults to 0.
                            remoteDataUid = String.valueOf(json.optInt("uid"));

                            saveToken();
                            // 提示用户存储账号与密码
                            showEmailPasswordHint();
                        }
                        else
                        {
                            // 已有账号,询问是否切换
                            savedEmail = inputEmail;
                            // An existing account is held only in memory here. Whether it is saved
                            // or discarded depends on the user's answer in showSwitchAccountAlert.
                            remoteDataToken = json.optString("token");
                            remoteDataSecret = json.optString("secret");
                            remoteDataUid = String.valueOf(json.optInt("uid"));
                            showSwitchAccountAlert();
                        }


                    }
                    else if(returnVal == 1001)
                    {
                        // 邮箱或密码错误
                        showPasswordErr();
                        Log.d("Bind Email", "createRemoteDataAuth failed = " + message);
                    }
                    else if(returnVal == 1004)
                    {
                        // 设备数达到限制
                        showDeviceReachMaxErr();
                        Log.d("Bind Email", "createRemoteDataAuth failed = " + message);
                    }
                    else
                    {
                        // For other codes a dialog appears only when msg is non-empty. Otherwise
                        // the failure is only logged and the prompt is not reopened.
                        String msg = json.optString("msg");
                        if(msg != null && msg.length() != 0)
                            showCommonError(msg);
                        Log.d("Bind Email", "createRemoteDataAuth failed = " + message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that does not parse as JSON is reported to the user the same way as a
                    // network failure.
                    showCommonError("Network connection failed, please try again later.");
                }
            }

            @Override
            public void onFailure(Throwable e, String message) {
                currentTask = CURRENT_TASK_NONE;
                showCommonError("Network connection failed, please try again later.");
            }
        };

        if(inputEmail != null && inputPassword != null)
        {
            try
            {
                SNSRemoteDataHelper.getHelper().createRemoteDataAuth(inputEmail, BIND_EMAIL, inputPassword, "default key", true, res);
                // Set only after the call returns without throwing, so a thrown exception leaves
                // the helper idle and later calls can proceed.
                currentTask = CURRENT_TASK_CREATE;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 懒数据更新,每12小时最多刷新1次
     */
    public void updateDataLazy()
    {
        // DEBUG_MODE skips the throttle. Otherwise, with now 100000 and a stored time of 80000,
        // 80000 > 100000 - 43200 = 56800 holds, so the call returns without uploading.
        if (! SNSConfigManager.DEBUG_MODE)
        {
            long now = mgr.getCurrentTime();
            int lastUpdateTime = mgr.getNSDefaultInt("kLastUpdateAWS");

            // 12小时更新一次
            if (lastUpdateTime > now - 60*60*12)
                return;
        }

        updateData();
    }

    /**
     * Uploads the local save. It requires no request in flight, both token and secret, a game data
     * listener, and an exported save string of at least 3 characters. Any unmet condition returns
     * without a request.
     */
    public void updateData()
    {
        if(currentTask != CURRENT_TASK_NONE)
            return;

        if(remoteDataToken == null || remoteDataSecret == null)
            return;

        SNSGameDataListener dl = mgr.getGameDataListener();
        if (dl == null)
            return;

        String saveData = dl.exportToString();
        if (saveData == null)
            return;

        // saveData的长度至少为3个字符时,才向服务器同步
        if (saveData.length() < 3)
            return;

        // The numeric ids are passed as-is to the listener, and the JSON keys below record which
        // result is stored under which name.
        int retExp = dl.getGameResource(3);
        int retLevel = dl.getGameResource(4);
        int retLeaf = dl.getGameResource(2);
        int retGold = dl.getGameResource(1);

        long saveTime = mgr.getCurrentTime();

        // 增加一个新的数据,即当前的统计数据
        SNSStatsHelper statsHelper = SNSStatsHelper.getHelper();
        JSONObject statsJSNSave = statsHelper.exportToDictionary();
        String statsSave = statsJSNSave.toString();


        String uid = mgr.getCurrentUserID();


        // If a put throws, the fields after it are dropped, but the string is still built from
        // whatever was added.
        JSONObject saveClearJSON = new JSONObject();
        try {
            saveClearJSON.put("UID", uid);
            saveClearJSON.put("Exp", retExp);
            saveClearJSON.put("Level", retLevel);
            saveClearJSON.put("Leaf", retLeaf);
            saveClearJSON.put("Gold", retGold);
            saveClearJSON.put("SaveTime", saveTime);
            // 附带设备信息
            saveClearJSON.put("deviceInfo", mgr.getDeviceInfo());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String saveClear = saveClearJSON.toString();

        // Each section is written as |name|length|content, so a reader can split by length even
        // when content holds '|'. With saveClear "{}", saveData "abc" and stats "{}", the result
        // is "|SNSUserInfo|2|{}|SAVEDATA|3|abc|stat2|2|{}". getRemoteData reads back the same
        // three section names through parseSaveDataFromServer.
        String fullSaveString = String.format(
                "|SNSUserInfo|%d|%s|SAVEDATA|%d|%s|stat2|%d|%s",
                saveClear.length(),
                saveClear,
                saveData.length(),
                saveData,
                statsSave.length(),
                statsSave);

        AsyncHttpResponseHandler res = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String message) {
                currentTask = CURRENT_TASK_NONE;
                try {
                    JSONObject json = new JSONObject(message);
                    int returnVal = json.optInt("ret");
                    // Code 0 records the upload time that updateDataLazy compares against. Code
                    // 1002 sets kForceLoadAWS so that the remote save is loaded instead of
                    // overwritten. Other codes are only logged. On any non-zero code or failure,
                    // kLastUpdateAWS stays unchanged, so the next lazy call tries again.
                    if(returnVal == 0)
                    {
                        // 更新数据成功,记录时间戳
                        int current_ts = (int)mgr.getCurrentTime();
                        mgr.setNSDefaultInt("kLastUpdateAWS", current_ts);

                    }
                    else if (returnVal == 1002)
                    {
                        // 需要强制加载数据,不能覆盖了,标志1
                        mgr.setNSDefaultInt("kForceLoadAWS", 1);
                    }
                    else
                    {
                        Log.d("Bind Email", "updateData failed = " + message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Throwable e, String message) {
                currentTask = CURRENT_TASK_NONE;
            }
        };


        try
        {
            // retExp is passed as its own argument alongside the full save string.
            SNSRemoteDataHelper.getHelper().updateRemoteData(remoteDataToken, fullSaveString, remoteDataSecret, retExp, null, res);
            currentTask = CURRENT_TASK_UPDATE;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Once set, later download failures show no further dialog. It is set only in the game-started
     * branch, so toasts shown before the game starts do not set it.
     */
    private boolean _isRemoteDataLoadFailed = false;

    /**
     * 获取远程存档,成功后写入本地存档,游戏已开始时提示用户重启游戏.
     */
    public void getRemoteData()
    {
        // Downloads the save bound to savedEmail. The same in-flight and token-plus-secret guards
        // as updateData apply. A successful parse goes on to verify, write save.dat, replace stats
        // and the user id, and then finish through loadDataDone. Every failure path ends in
        // loadDataCancel.
        if(currentTask != CURRENT_TASK_NONE)
            return;

        if(remoteDataToken == null || remoteDataSecret == null)
            return;


        AsyncHttpResponseHandler res = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String message) {
                currentTask = CURRENT_TASK_NONE;
                try {
                    JSONObject json = new JSONObject(message);
                    int returnVal = json.optInt("ret");
                    if(returnVal == 0)
                    {
                        // If "entities" is missing, getJSONArray throws JSONException, which the
                        // outer catch handles with loadDataCancel(true).
                        String fetchData = null;
                        // 提取entities的数据
                        JSONArray entitiesJSONArray = json.getJSONArray("entities");
                        for(int i = 0; i < entitiesJSONArray.length(); ++ i)
                        {
                            JSONObject entityItrJSON = entitiesJSONArray.getJSONObject(i);
                            if(entityItrJSON == null)
                                continue;

                            String uuid = entityItrJSON.optString("uuid");
                            String type = entityItrJSON.optString("type");
                            // Only entities whose uuid equals the bound email and whose type is
                            // "email" are read. When savedEmail is null, equals(null) is false, so
                            // no entity matches.
                            if(uuid == null || type == null || ! uuid.equals(savedEmail) || !type.equals(BIND_EMAIL))
                            {
                                continue;
                            }

                            JSONArray datas = entityItrJSON.optJSONArray("data");
                            if(datas == null)
                                continue;

                            for(int j = 0; j < datas.length(); ++ j)
                            {
                                // The break leaves only the inner loop, so a later matching entity
                                // that also has a "default" key overwrites fetchData.
                                JSONObject saveDataJSON = datas.getJSONObject(j);
                                String key = saveDataJSON.optString("key");
                                if (key == null || ! key.equals("default"))
                                    continue;
                                fetchData = saveDataJSON.optString("val");

                                break;

                            }
                        }

                        // optString returns "" for a missing val, so the length check also covers
                        // an absent value.
                        if (fetchData == null || fetchData.length() < 1)
                        {
                            // 没有取到有效数据,直接忽略
                            loadDataCancel(true);
                            return;
                        }


                        // 提取数据取出,由mgr对原数据进一步处理,处理出最终save.dat用的存档数据
                        JSONObject dataInfoJSON = mgr.parseSaveDataFromServer(fetchData);

                        // Only the SAVEDATA section passes through verifySaveDataWithHash and is
                        // written to disk. The SNSUserInfo and stat2 sections are applied
                        // afterwards without that check.
                        String saveData = dataInfoJSON.optString("SAVEDATA");
                        // 由SNSConfigManager进行校验
                        if (! mgr.verifySaveDataWithHash(saveData))
                        {
                            // 数据校验失败,验证不正确
                            mgr.logErrorInfo("invalid save data, try again: " + json.toString());
                            loadDataCancel(true);
                            return;
                        }


                        String saveFileName = "save.dat";
                        OutputStream os = null;
                        try
                        {
                            // MODE_PRIVATE replaces any existing save.dat. This write comes before
                            // the stats and uid updates, so a JSONException while parsing
                            // SNSUserInfo or stat2 below still reaches loadDataCancel(true) after
                            // save.dat has already been replaced.
                            os = mgr.getContext().openFileOutput(saveFileName, Context.MODE_PRIVATE);
                            SNSFileUtil.writeTextToOutputStream(os, saveData);
                            os.close();
                        }
                        catch (Exception e)
                        {
                            // 存档写入失败,下载取消
                            try {
                                if (os != null)
                                    os.close();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            loadDataCancel(true);
                            mgr.logException(e);
                            return;
                        }


                        // 原来的统计数据被移除,替换成新的stats
                        String oldGameStatsFile = SNSStatsHelper.getHelper().getGameStatsFile();
                        // The old stats file is deleted before the downloaded stats are imported,
                        // so the stats saved below come only from the server copy.
                        if (mgr.isUserFileExists(oldGameStatsFile))
                        {
                            String docRootPath = mgr.getDocumentRootPath();
                            String filePath = docRootPath + "/" + oldGameStatsFile;
                            mgr.removeUserFileAtPath(filePath);
                        }


                        //  从存档中提取uid
                        String userInfoString = dataInfoJSON.optString("SNSUserInfo");
                        JSONObject userInfoJSN = new JSONObject(userInfoString);
                        String newuid = userInfoJSN.optString("UID");
                        // The uid comes from the downloaded SNSUserInfo section. saveConfigInfo
                        // persists it immediately.
                        mgr.setCurrentUserID(newuid);
                        // SNSUserID变更后马上保存配置
                        mgr.saveConfigInfo();

                        // 接着从Item中提取stat2 并导入到SNSStatsHelper中
                        String statsString = dataInfoJSON.optString("stat2");
                        JSONObject statsJSN = new JSONObject(statsString);
                        SNSStatsHelper.getHelper().importFromDictionary(statsJSN);
                        // After the import, the main start time is logged and the stats are saved,
                        // so the restored stats carry a fresh session start.
                        SNSStatsHelper.getHelper().logStartTime("main");
                        SNSStatsHelper.getHelper().saveStats();

                        // 数据恢复完成
                        loadDataDone();
                    }
                    else
                    {
                        // 非成功提示,不算成功!
                        loadDataCancel(true);
                    }

                } catch (JSONException e) {
                    // JSON 解析异常,不算成功!

                    loadDataCancel(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String message) {
                // Shows one failure notice: a toast before the game starts, or a dialog once it
                // has started, and the dialog appears only once per process. loadDataCancel(false)
                // then keeps kForceLoadAWS set, so a later attempt still loads the remote save.
                currentTask = CURRENT_TASK_NONE;

                if (!_isRemoteDataLoadFailed)
                {
                    boolean isGameStarted = SNSServerHelper.getHelper().getIsGameStarted();

                    // 提示加载失败, 需要检查网络连接
                    if (!isGameStarted)
                    {
                        Toast.makeText(mgr.getContext().getApplicationContext(),
                                "Failed to load remote data, please ensure the network is fine.", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        SNSDialogListener defaultHandle = new SNSDialogListener()
                        {
                            @Override
                            public void onButtonClick(int buttonIndex) {

                            }
                        };
                        SNSConfigManager.getConfigManager().showAlertDialog(
                                "Sorry", "Failed to load remote data, please ensure the network is fine.", new String[]{"OK"}, defaultHandle);

                        // 标志为不弹了
                        _isRemoteDataLoadFailed = true;
                    }
                }

                // 下载远程存档失败时，如果游戏还没开始，则通知加载结束，让游戏自行继续
                loadDataCancel(false);

            }
        };


        try
        {
            // savedEmail is passed as the entity id, matching the uuid filter in the success
            // callback.
            SNSRemoteDataHelper.getHelper().getRemoteData(remoteDataToken, BIND_EMAIL, remoteDataSecret, savedEmail, null, null, res);
            currentTask = CURRENT_TASK_GET;
        }
        catch (Exception e)
        {
            // A synchronous failure still calls loadDataCancel, so a game waiting on loadFinished
            // is not left blocked.
            loadDataCancel(true);
            e.printStackTrace();
        }
    }

    /**
     * 由getRemoteData的失败分支调用
     * 数据加载失败, 并相应的通知给游戏系统
     */
    private void loadDataCancel(boolean needDataReset)
    {
        // 清除强制加载标志
        if(needDataReset)
            mgr.setNSDefaultInt("kForceLoadAWS", 0);

        // 通知SNSServerHelper加载结束
        boolean isGameStarted = SNSServerHelper.getHelper().getIsGameStarted();
        // loadFinished is called only before the game has started. A game that is already running
        // is not notified. needDataReset decides whether kForceLoadAWS is cleared or kept for a
        // retry.
        if (!isGameStarted)
        {
            // 需要通知一次, 以便正常初始化游戏
            SNSServerHelper.getHelper().loadFinished();
        }
    }

    /**
     * 只由getRemoteData的成功回调调用
     */
    private void loadDataDone()
    {
        // 数据加载成功了,清除强制加载标志
        mgr.setNSDefaultInt("kForceLoadAWS", 0);

        // Before the game starts, the new data is loaded normally through loadFinished. Once the
        // game is running, a restart is required instead.
        boolean isGameStarted = SNSServerHelper.getHelper().getIsGameStarted();
        if(!isGameStarted)
        {
            SNSServerHelper.getHelper().loadFinished();
        }
        else
        {
            // 游戏已开始,需要重启游戏才能载入新数据
            showReloadGameRequired();
        }

    }



    /*
            ===========               显示邮箱输入弹窗       ===========
     */


    private void promptForEmail()
    {
        // Reopened by every error dialog, so the user returns to the same input form after a
        // failure.
        promptForEmailWithHint("Enter your email and password:");
    }


    /**
     * 弹出带提示的输入
     *
     * @param hint
     */
    private void promptForEmailWithHint(final String hint) {
        // Builds the dialog on the UI thread because it can be reached from network callbacks. The
        // layout and view ids are found by name through getResourceID. The last input prefills the
        // fields, so a retry keeps the typed values.
        mgr.getContext().runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater factory = LayoutInflater.from(mgr
                        .getContext());
                final View textEntryView = factory.inflate(
                        getResourceID("layout", "layout_2edit_dialog"),
                        null);

                TextView tipText = textEntryView
                        .findViewById(getResourceID("id", "tip"));
                final EditText emailEdit = textEntryView
                        .findViewById(getResourceID("id", "emailEdit"));
                final EditText passwordEdit = textEntryView
                        .findViewById(getResourceID("id", "passwordEdit"));

                if(tipText != null)
                    tipText.setText(hint);

                if(inputEmail != null)
                    emailEdit.setText(inputEmail);
                if(inputPassword != null)
                    passwordEdit.setText(inputPassword);

                AlertDialog.Builder dlg = new AlertDialog.Builder(mgr
                        .getContext());

                dlg.setTitle("Registration/Log In");
                dlg.setIcon(android.R.drawable.ic_dialog_info);

                // this is set the view from XML inside
                // AlertDialog
                dlg.setView(textEntryView);
                dlg.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int i) {
                                inputEmail = emailEdit.getText()
                                        .toString();
                                inputPassword = passwordEdit.getText()
                                        .toString();

                                // Checks run in order: an email shorter than 6 characters, then a
                                // password shorter than 4 characters, then the regex. Only the
                                // first failure is shown, and its dialog reopens this prompt.
                                if(inputEmail.length() < 6)
                                {
                                    showCommonError("Invalid email address, please try again.");
                                }
                                else if(inputPassword.length() < 4)
                                {
                                    showCommonError("Please enter a password longer than 4 characters and try again.");
                                }
                                else if(!isValidEmail(inputEmail))
                                {
                                    showCommonError("Invalid email address, please try again.");
                                }
                                else
                                {
                                    // The email passes verification, start bind.
                                    startBind();
                                }
                            }
                        });
                dlg.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int i) {
                            }
                        });

                // The dialog is not cancelable, so only OK or Cancel closes it.
                dlg.setCancelable(false);
                dlg.show();
            }
        });
    }



    /*
            ===========               邮箱验证逻辑        ===========
     */


    /**
     * 首次保存校验邮箱
     */
    private void showEmailPasswordHint()
    {
        // 是否需要发送邮件
        SNSDialogListener handle = new SNSDialogListener()
        {
            // Index 1 is YES, which sends the backup email. kEmailBindedNotification is posted
            // whichever button is pressed.
            @Override
            public void onButtonClick(int buttonIndex) {
                if (buttonIndex == 1)
                {
                    // 发送备份邮件
                    composePasswordBackupEmail();
                }

                mgr.getGameDataListener().postNotificationTo2dx(
                        "kEmailBindedNotification");
            }
        };
        SNSConfigManager.getConfigManager().showAlertDialog("Save Your Password", "An email contains your password will be sent to your email address. " +
                "You will need it when you sync your data to a new device.",
                new String[] { "NO", "YES" }, handle);

    }

    private void showExitPromptDialog()
    {
        SNSDialogListener handle = new SNSDialogListener()
        {
            @Override
            public void onButtonClick(int buttonIndex) {
                // Restart is the only button, at index 0. It kills the process so the saved
                // credentials and force-load flag take effect on the next launch.
                if (buttonIndex == 0)
                {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        };
        SNSConfigManager.getConfigManager().showAlertDialog("Reload Game Required", "OK, you must restart the game to continue with the original account.",
                new String[] { "Restart" }, handle);
    }

    private void showReloadGameRequired()
    {
        SNSDialogListener handle = new SNSDialogListener()
        {
            @Override
            public void onButtonClick(int buttonIndex) {
                // The process is killed so the save.dat written in getRemoteData is read on the
                // next launch.
                if (buttonIndex == 0)
                {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        };
        SNSConfigManager.getConfigManager().showAlertDialog("Reload Game Required", "You must restart the game to load the newer data.",
                new String[] { "Restart" }, handle);
    }


    private void showSwitchAccountAlert()
    {
        SNSDialogListener handle = new SNSDialogListener()
        {
            @Override
            public void onButtonClick(int buttonIndex) {
                // OK, at index 1, persists the held credentials, sets kForceLoadAWS, clears the
                // session key and requires a restart. Cancel clears only the in-memory fields.
                // Preferences keep whatever was stored before, and getBindedEmail reloads them
                // when savedEmail is null.
                if (buttonIndex == 1)
                {
                    // 保存认证数据,并标记需要强制加载远程存档
                    saveToken();
                    mgr.setNSDefaultInt("kForceLoadAWS", 1);
                    // 需要重置Session Key
                    mgr.clearSessionKey();

                    // 退出游戏
                    showExitPromptDialog();
                }
                else
                {
                    savedEmail = null;
                    remoteDataToken = null;
                    remoteDataSecret = null;
                    remoteDataUid = null;

                    inputEmail = null;
                    inputPassword = null;
                }
            }
        };
        SNSConfigManager.getConfigManager().showAlertDialog("Account Detected", "This account is already associated with previous game data. Would you like to load it now?",
                new String[] { "Cancel", "OK" }, handle);
    }


    private void showPasswordErr()
    {
        SNSDialogListener handle = new SNSDialogListener()
        {
            // Any button reopens the email prompt.
            @Override
            public void onButtonClick(int buttonIndex) {
                // 重新输入
                promptForEmail();
            }
        };
        SNSConfigManager.getConfigManager().showAlertDialog("Invalid email or password", "Invalid email or password, please try again.",
                new String[] { "OK" }, handle);

    }

    private void showDeviceReachMaxErr()
    {
        SNSDialogListener handle = new SNSDialogListener()
        {
            @Override
            public void onButtonClick(int buttonIndex) {
                // 重新输入
                promptForEmail();
            }
        };
        SNSConfigManager.getConfigManager().showAlertDialog("Sorry", "You have reached the limited device amount for this account.",
                new String[] { "OK" }, handle);

    }

    /**
     * Also used for network and parse failures in createAuth, so those paths also return to the
     * email prompt.
     */
    private void showCommonError(String msg)
    {
        SNSDialogListener handle = new SNSDialogListener()
        {
            @Override
            public void onButtonClick(int buttonIndex) {
                // 重新输入
                promptForEmail();
            }
        };
        SNSConfigManager.getConfigManager().showAlertDialog("Sorry", msg,
                new String[] { "OK" }, handle);

    }

    private void composePasswordBackupEmail() {
        // Fills the template with the entered email and password. It first tries a mailto
        // ACTION_SENDTO intent with Uri-encoded subject and body when some activity can handle it.
        // Otherwise it falls back to a text/plain ACTION_SEND with extras. Exceptions are only
        // printed.
        mgr.getContext().runOnUiThread(new Runnable() {
            public void run() {

            try {
                String content = "Hi,\n" +
                        "Your account information: \n" +
                        " Email: %s \n" +
                        " Password: %s \n\n" +
                        " Please keep the information in this email safe, and don't forward it to anybody else. " +
                        "This information will be required when you retrieve your game data on a new device or if you accidentally delete the game. \n";

                String gameName = mgr
                        .getLocalizedString("GameName", "AppName");
                String subject = String.format(
                        "Account information for %s", gameName);
                String[] mailto = new String[1];
                mailto[0] = inputEmail;
                String title = "Send Email";
                content = String.format(content, inputEmail,
                        inputPassword);

                // first, try emailing through action_sendto
                Intent sendto = new Intent(Intent.ACTION_SENDTO);
                String u = "mailto:" + Uri.encode(mailto[0])
                        + "?subject=" + Uri.encode(subject)
                        + "&body=" + Uri.encode(content);
                Uri data = Uri.parse(u);
                sendto.setData(data);
                List<ResolveInfo> activities = mgr.getContext()
                        .getPackageManager()
                        .queryIntentActivities(sendto, 0);
                if (activities.isEmpty() == false) {
                    mgr.getContext().startActivity(
                            Intent.createChooser(sendto, title));
                } else {
                    Intent sendIntent = new Intent(
                            Intent.ACTION_SEND);

                    sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                            subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                    sendIntent.setType("text/plain");
                    mgr.getContext().startActivity(
                            Intent.createChooser(sendIntent, title));
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            }
        });
    }
    /**
     * 校验一条邮箱是否有效.
     *
     * @param eMail
     * @return
     */
    public static boolean isValidEmail(String eMail) {

        //定义一个正则表达式
        String regex = "^([a-zA-Z0-9]+[_|_|.]?)*[a-zA-Z0-9]+" +
                "@([a-zA-Z0-9]+[_|_|.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,4}$";


        Pattern pattern = Pattern.compile(regex);

        Matcher match = pattern.matcher(eMail);

        // Because the regex is anchored with ^ and $, find succeeds only when the whole string
        // matches.
        return match.find();
    }




    /**
     * 外部接口,绑定邮箱,弹出邮箱输入窗口
     */
    public void bindEmail()
    {
        // Public entry point. Binding proceeds asynchronously from the dialog's OK button.
        promptForEmail();
    }


    /**
     * 返回邮箱绑定提示是否已经显示过
     */
    public  boolean isBindEmailTipShowed()
    {
        // Reads the flag written by showBindEmailTip.
        int isShowed = mgr.getNSDefaultInt("kIsBindEmailTipShowed");
        return (isShowed == 1);
    }

    public void showBindEmailTip()
    {
        // 记录提示已显示
        mgr.setNSDefaultInt("kIsBindEmailTipShowed", 1);

        SNSDialogListener handle = new SNSDialogListener()
        {
            @Override
            public void onButtonClick(int buttonIndex) {
                // Only OK, at index 1, opens the email prompt.
                if (buttonIndex == 1)
                    promptForEmail();
            }
        };
        SNSConfigManager.getConfigManager().showAlertDialog("Notice",
                "Sign up with your email to keep your data safe.",
                new String[] { "Later", "OK" }, handle);
    }


    public String getBindedEmail()
    {
        // A null email triggers a reload from preferences, which also refreshes the token, secret
        // and uid.
        if (savedEmail == null)
            initSession();

        return savedEmail;
    }


    /*
            ===========               其它辅助缓存        ===========
     */
    private JSONObject resIDCache = new JSONObject();

    /**
     * Resolves a resource id by reflection on the class named "<packageID>.R$<nestName>". For
     * example, ("id", "tip") reads field tip of R$id and caches the result under "id.tip". A
     * lookup failure returns 0 and shows an alert naming the key. Failures are not cached, so the
     * next lookup tries again and alerts again.
     */
    private int getResourceID(String nestName, String resName) {
        String cacheKey = nestName + "." + resName;
        if (resIDCache.has(cacheKey))
            return resIDCache.optInt(cacheKey);

        int resID = 0;
        try {
            Class<?> resClass = Class.forName(mgr.getPackageID()
                    + ".R$" + nestName);
            Field resField = resClass.getDeclaredField(resName);
            resID = resField.getInt(null);
            resIDCache.put(cacheKey, resID);
        } catch (Exception e) {
            // 找不到资源时提示缺失的资源名
            e.printStackTrace();
            mgr.showAlertDialog("Alert", cacheKey,
                    new String[] { "ok" }, new SNSDialogListener() {
                        @Override
                        public void onButtonClick(int buttonIndex) {
                        }
                    });
        }

        return resID;
    }
}
