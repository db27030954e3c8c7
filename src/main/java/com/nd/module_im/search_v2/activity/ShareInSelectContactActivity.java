/*
 * Takes ACTION_SEND shares from other apps and hands them to the contact-selection flow. If no
 * user is logged in, it sets sJumpToLogin, opens the login page and finishes, while the intent's
 * action and extras stay in static fields; startSelectContact can later relaunch with them. A
 * shared stream is resolved to a file path and sent as a file or an image, depending on whether it
 * decodes as a bitmap. A shared text becomes a link or text message to forward. onDestroy clears
 * the static copies unless a login jump has been flagged.
 */
package com.nd.module_im.search_v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nd.module_im.common.utils.SelectContactManager;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.appfactory.AppFactory;

import java.io.File;
import java.io.IOException;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/**
 * 第三方应用将图片或文件分享到IM中
 * 注意：需要先登录才能再次接收逻辑
 *      如果没有登录账号，允许延时登录处理
 */

public class ShareInSelectContactActivity extends Activity
{
    /**
     * Set when the share was put off for login; onDestroy then keeps mAction and mArguments for
     * startSelectContact.
     */
    public static boolean sJumpToLogin = false;
    private static final String CONTENT_SCHEME = "content";
    private static final String URI_KEY_IMAGE = "image";

    /**
     * The action and extras of the last share intent, stored before init so they survive the trip
     * to the login page.
     */
    public static String mAction;

    public static Bundle mArguments;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mArguments = getIntent().getExtras();
        mAction = getIntent().getAction();
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("deprecation")
	private void init()
    {
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        // With no current user the share cannot go on yet; only the login page is opened.
        if (user == null)
        {
            sJumpToLogin = true;
            AppFactory.instance().goPage(ShareInSelectContactActivity.this,
                    "cmp://com.nd.sdp.uc_component/login");
            finish();
        } else
        {

            Intent it = getIntent();
            // Only ACTION_SEND intents with extras are handled; anything else closes the activity
            // at once.
            if (it == null || it.getAction() == null
                    || !it.getAction().equals(Intent.ACTION_SEND))
            {
                finish();
                return;
            }

            Bundle extras = it.getExtras();
            if (extras == null)
            {
                finish();
                return;
            }

            if (extras.containsKey(Intent.EXTRA_STREAM))
            {
                Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
                if (uri == null)
                {
                    finish();
                    return;
                }

                try{
                	String bmpPath;
                	// Content URIs are resolved to a file path through the MediaStore DATA column;
                	// other URIs use their path directly.
                	if(CONTENT_SCHEME.equals(uri.getScheme())){
		                bmpPath = getAbsoluteImagePath(uri);
                	}else{
                		bmpPath = uri.getPath();
                	}

                	// A path that resolves inside this app's own data directory is rejected, and
                	// the activity closes without sending.
                	if (isInsideAppDataDir(bmpPath))
                	{
                	    finish();
                	    return;
                	}

	                BitmapFactory.Options op = new BitmapFactory.Options();
	                // With inJustDecodeBounds set, only the image header is read. A width or
	                // height of -1 means the file cannot be decoded as an image, so it is sent as
	                // a file; otherwise it goes to the image path.
	                op.inJustDecodeBounds = true;
	                BitmapFactory.decodeFile(bmpPath, op);
	                if (op.outWidth == -1 || op.outHeight == -1)
	                {
	                    SelectContactManager.startSelectContactActivityBySendFile(this, bmpPath);
	                } else
	                {
	                    SelectContactManager.startSelectContactActivityBySendQRCode(this, bmpPath);
	                }
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            } else if (extras.containsKey(Intent.EXTRA_TEXT))
            {
                String mText = extras.getString(Intent.EXTRA_TEXT);
                ISDPMessage message = null;
                
                try{
	                // An extra "url" turns the share into a link message, with EXTRA_SUBJECT as
	                // its title when present and the text as its body; without it, a plain text
	                // message is made.
	                if (extras.containsKey("url"))
	                {
	                    String url = extras.getString("url");
	                    String urlTitle = null;
	                    if (extras.containsKey(Intent.EXTRA_SUBJECT))
	                    {
	                        urlTitle = extras.getString(Intent.EXTRA_SUBJECT);
	                    }
	                    message = SDPMessageFactory.createLinkMessage(url, url,
                                null, urlTitle, mText, null);
	                } else
	                {
	                    message = SDPMessageFactory.createTextMessage(mText);
	                }
                }catch(Exception e){
                	e.printStackTrace();
                }
                // If building the message failed, this returns without calling finish, so the
                // activity stays open.
                if (message == null)
                {
                    return;
                }


                try
                {
                    SelectContactManager.startSelectContactActivityByForward(this, message, 2);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            finish();
        }
    }

    /**
     * Compares canonical paths, which resolve symbolic links and ".." parts first. The separator
     * suffix means a dataDir of /data/data/app matches /data/data/app/f but not /data/data/app2/f.
     * A null path returns false.
     */
    private boolean isInsideAppDataDir(String path) throws IOException
    {
        if (path == null)
        {
            return false;
        }
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

    /**
     * Reads the DATA column from the first row of the query. An empty result or a missing column
     * throws, and init catches it.
     */
    protected String getAbsoluteImagePath(Uri pUri)
    {
        String[] proj =
        { MediaStore.Images.Media.DATA };

        Cursor actualimagecursor = managedQuery(pUri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor
                .getString(actual_image_column_index);
        return img_path;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (!sJumpToLogin)
        {
            mAction = null;
            mArguments = null;
        }
    }

    /**
     * Relaunches this activity with the stored share action and extras. FLAG_ACTIVITY_NEW_TASK
     * lets the start work from a context that is not an Activity.
     */
    public static void startSelectContact(Context ctx)
    {
        Intent intent = new Intent(ctx, ShareInSelectContactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ShareInSelectContactActivity.mAction);
        intent.putExtras(ShareInSelectContactActivity.mArguments);
        ctx.startActivity(intent);
    }
}
