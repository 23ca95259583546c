package com.fenvitra.manghuangji.splash;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs on a worker thread and lists the splash images in the Media folder's Splash folder, in
 * name order, as paths relative to the Media folder.
 */
public class ReadSplashService extends IntentService
{
    public static final String SPLASH_FOLDER = "Splash";
    public static volatile List<String> splashImages = new ArrayList<String>();

    public ReadSplashService()
    {
        super("ReadSplashService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data"
                + File.separator + getPackageName() + File.separator + "CrazySprite" + File.separator + "Media" + File.separator + SPLASH_FOLDER;
        String[] names = new File(path).list();
        List<String> images = new ArrayList<String>();
        if (names != null)
        {
            Arrays.sort(names);
            for (String name : names)
            {
                images.add(SPLASH_FOLDER + File.separator + name);
            }
        }
        splashImages = images;
    }
}
