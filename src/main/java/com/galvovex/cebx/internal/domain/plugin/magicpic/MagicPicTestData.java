/*
 * Builds one fixed MagicPicture sample whose image and element files sit under the device's
 * external storage directory and are stored as absolute paths.
 */
package com.galvovex.cebx.internal.domain.plugin.magicpic;

import android.os.Environment;

import com.galvovex.cebx.internal.domain.plugin.Box;

import java.io.File;

public class MagicPicTestData {

    public static MagicPicture getTestData() {
        MagicPicture magicPicture = new MagicPicture();
        File imageFile = new File(Environment.getExternalStorageDirectory(),
                "Journal/downloads/1219new/JournalData/PluginRes/MAGICPIC01/bg1.jpg");
        File elementFile = new File(Environment.getExternalStorageDirectory(),
                "Journal/downloads/1219new/JournalData/PluginRes/MAGICPIC01/snow.png");
        // These override the constructor's FROM_CENTER and NORMAL defaults; with the box at 0, 0,
        // 800, 1280 and id 1, every other field keeps its constructor value.
        magicPicture.setAnimationPath("UP_TO_DOWN");
        magicPicture.setAnimationSpeed("SLOW");
        magicPicture.setImageLoc(imageFile.getAbsolutePath());
        magicPicture.setElementLoc(elementFile.getAbsolutePath());
        magicPicture.setBoundBox(new Box(0, 0, 800, 1280));
        magicPicture.setId(1);
        return magicPicture;
    }

}
