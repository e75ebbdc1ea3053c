/*
 * Startup screen. It configures the global image loader, then fills the "optionen" shared
 * preferences with default settings, then runs StartupTask on its own thread pool. StartupTask is
 * told whether the intent asked for the download screen. Each seeding block is guarded by its own
 * flag ("init", "init2"), so it writes once per install unless it fails first.
 */
package de.ralravia.c31c3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.common.android.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.ralravia.c31c3.data.StartupTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LuncherActivity extends Activity {

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static String downloadFragmentExtra        = "downloadFragment";

    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luncher);

        // These options become the default for every image display call that does not pass its own
        // options, caching in both memory and disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Allows up to 20 image-loading threads to run at once.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(20)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        ((ApplicationScope)getApplication()).setInForeground(true);

        try{
            // getBoolean defaults to false, so on a fresh install both "init" and "init2" read as
            // unset and both blocks run.
            SharedPreferences settings = getSharedPreferences("optionen", MODE_PRIVATE);
            if(!settings.getBoolean("init", false)){
                // Mode 0 equals MODE_PRIVATE, so this editor writes to the same preferences file
                // that was read above.
                SharedPreferences.Editor e = getSharedPreferences("optionen", 0).edit();
                e.putBoolean("init", true);
                e.putBoolean("INTRO", true);

                // The IV string must encode to 16 bytes and the key to 16, 24 or 32. The hex
                // literals below are decrypted with it before storing, so the preferences hold the
                // decrypted strings.
                AesCipher cipher = new AesCipher("YOUR_AES_IV_0000", "YOUR_AES_KEY_000");
                e.putString("SEC_PRE","YOUR_SEC_PREFIX");
                e.putString("SEC_KEY", cipher.decrypt("2e44723b22379cf7b3dde2d07a943621b8674732728ced5b3fa2ee599b0545ed"));
                e.putString("SEC_IV", cipher.decrypt("07ef85e2ed8c29c5b4a6bbb0cd1a90b15ab35eec3ab7cbae5aab26ba00b2b3f0"));

                e.putBoolean("STD_BROWSER", false);
                e.putString("ADRESSE", cipher.decrypt("33ec525c5cd550978dd4106eb147c62f82a758eb30eaf283b83974a9de6b5208ef27e96c857dcee23a2aac3fa9d616bd"));

                e.putString("DOWNLOAD_SERVICE_URL", cipher.decrypt("e3a580a552321bfa91037285c04e3954fd3e9c013d67fcb0f0479b1952cf0e24d059c0ee201bd928a2f0887b2f59101d"));
                e.putBoolean("DOWNLOAD_ONLY_AKT", false);

                e.putString("KONTAKT_SERVICE_URL", cipher.decrypt("e3a580a552321bfa91037285c04e3954834f0b30adf8c1755c06c12559b26562d5efee077ae460597d5407ce8179a23b"));
                e.putString("VOTING_SERVICE_URL", cipher.decrypt("e3a580a552321bfa91037285c04e3954834f0b30adf8c1755c06c12559b26562d5efee077ae460597d5407ce8179a23b"));
                // Interval units are carried in the key names: minutes here, hours for the update
                // interval below, and minutes again for autoupdate.
                e.putInt("VOTING_CONFIG_UPDATE_INTERVALL_MIN", 10);

                e.putString("YOUTUBE_DEVELOPER_KEY", cipher.decrypt("115aee1c317f575148a72fb29c7bc71fd312a60eb004bb553bf33ca4999a203afc65bd044acd7a029a7967a544a817d4"));
                e.putString("YOUTUBE_CHANNELNAME", "mediacccde");
                e.putInt("YOUTUBE_CONFIG_UPDATE_INTERVALL_HOURS", 24);
                e.putBoolean("YOUTUBE_STD_PLAYER", false);

                e.putString("TWITTER_CREDENTIAL", cipher.decrypt("9367ec101b611f25cdacd23c7b411dcba6afe7b226025fa8911eccdfa5dbee84949df4ba5491c4440d9facfedb55b87f60196519d7b25c95abe0fb6e3c377fcbdf84aa5850a03d405dd6fe285a7b0534643e50fe1f23e2d9f8a2bed870d3eef480cabd888cba0d2dc31f78c4cdabd948"));
                e.putString("TWITTER_GENERAL_HASHTAG", "#31c3"); //#31c3
                e.putString("TWITTER_GENERAL_TIMELINE", "ccc");

                e.putBoolean("AUTOUPDATE", true);
                e.putInt("AUTOUPDATE_CONFIG_UPDATE_INTERVALL_MIN", 30);

                e.putBoolean("SESSION_LIST_ONLY_AKT", true);
                e.putString("RSS_BASEURL","http://events.ccc.de/feed/");
                e.putString("RSS_WEBBASEURL","http://events.ccc.de");


                e.putString("SUPPORT_BASE64_ENCODED_PUBLIC_KEY", cipher.decrypt("1e54a03e015f6325112787d7c4a27e6865725298f4e12624addd72bb25db94f513becb2c6ba4baec2fe8b99afa49444e4fef2bc75558e975368069c321217e1226d3ed3e94bec5f8170d01ca9a6c29369c1a0ddbead8a17eba0d66d4fe051f7b37011853b72dfca2d3e0fe32463637cea896016ded35e55a7b6fdb193244feee219b44c8e6083413738e02c1371412338659ea472e06a9098c39f6d1d779275f03508a79d03496407fff2494d0bba8c32b4c87ddb261a1a35c11183d9aad02a8b58a7b780e4e87983d3c1665d49108b01000de6de5c06906fd5c5ce23d25690cebee6547534444b59bb2f006234bcdb4be6cb231228565feda3bebf321ddb12d8a4db42fc6e75fa6caa4309a2151ad697718755dad4d01fcf74270af0dd94f8ace2bb6e120b65bc08f42803254ef062ec6e06e88f0aeec4995c500a515927654e45e02f6fe3d55b791adba2155eaa1eaf12261f8669ee6120395934829efc197ad929953a2b625b6c7499e182bc1b83f8647b01e162ea55b37f30d0be4fc1cca3d382c0ef56d2d87089806297d465305"));


                // apply is reached only if every decrypt above succeeded. Otherwise nothing from
                // this block, not even the "init" flag, is stored, and seeding is tried again on
                // the next launch.
                e.apply();
            }

            // This block does not depend on "init". On a first run it rewrites the same two values
            // that the first block just set.
            if(!settings.getBoolean("init2", false)){
                SharedPreferences.Editor e = getSharedPreferences("optionen", MODE_PRIVATE).edit();
                e.putBoolean("init2", true);

                e.putString("TWITTER_GENERAL_TIMELINE", "ccc");
                e.putString("RSS_WEBBASEURL","http://events.ccc.de");

                e.apply();
            }
        }catch(Exception ex){
            // Any failure while seeding is only passed to AppUtils.logException; startup goes on with whatever
            // preferences exist.
            AppUtils.logException(ex);
        }

        // Exactly one task is built: with true when the intent extra downloadFragment is true,
        // otherwise with false.
        boolean downloadRequested=false;
        Bundle extras = getIntent().getExtras();
        StartupTask task    = null;

        if(extras != null){
            if(extras.getBoolean(downloadFragmentExtra)){
                task = new StartupTask(this, this, true);
                downloadRequested = true;
            }
        }

        if(!downloadRequested){
            task = new StartupTask(this, this, false);
        }

        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(20);
        // Keeps 10 core threads and up to 20 in total, with extra threads ending after 10 seconds
        // idle. The queue holds at most 20 waiting tasks.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, workQueue);

        task.executeOnExecutor(executor);
        // shutdown only refuses new submissions. The task already submitted still runs, and the
        // pool's threads end once it finishes.
        executor.shutdown();
    }
}
