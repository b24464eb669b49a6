/*
 * Prepares resource files for native hand recognition. It decrypts the files under the hand_file
 * assets folder into a hand_res folder in the app cache, then passes that folder's absolute path
 * to JNIManage. Decryption uses AES in CBC mode with PKCS5 padding, and the key and IV are built
 * from the string constants here. Copying runs when the folder is missing, is empty, or lacks a
 * name from the assets list; otherwise the existing files stay and only the path is passed.
 */
package com.valdelix.macrochip.w.fpv.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sdk.JNIManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HandRecUtils {

    private static final String PASSWORD_STRING = "YOUR_AES_KEY_16B";
    private static final String VIPARA = "0102030405060708";
    private static final String OUT_DIR = "hand_res";

    public static void initHandFile(Context context) {
        long start = System.currentTimeMillis();
        File hand_res = new File(context.getCacheDir(), OUT_DIR);
        if (hand_res.exists()) {
            File files[] = hand_res.listFiles();
            if (files == null || files.length == 0) {
                copyAssets(context, "hand_file", hand_res.getPath());
            } else {
                try {
                    String assetFiles[] = context.getResources().getAssets().list("hand_file");
                    // Only names at the top level of hand_file are compared. One missing name
                    // triggers a full recopy that overwrites every file, and if listing the assets
                    // throws, nothing is recopied.
                    for (String temp : assetFiles) {
                        File tempFile = new File(hand_res, temp);
                        if (!tempFile.exists()) {
                            copyAssets(context, "hand_file", hand_res.getPath());
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            copyAssets(context, "hand_file", hand_res.getPath());
        }
        // Runs whether or not copying succeeded, since copy errors are only printed.
        JNIManage.initHandFilePath(hand_res.getAbsolutePath());

        LogUtils.i(System.currentTimeMillis() - start);
    }


    /**
     * Recursively decrypts an asset folder into dst. A name containing a dot is treated as a file
     * and decrypted; any other name is treated as a subfolder and copied the same way. If listing
     * src fails, nothing is copied, and a failure on one entry is printed before the loop moves to
     * the next.
     */
    private static void copyAssets(Context context, String src, String dst) {
        String[] files;
        try {
            files = context.getResources().getAssets().list(src);
        } catch (IOException e1) {
            return;
        }
        File mWorkingPath = new File(dst);
        if (!mWorkingPath.exists()) {
            mWorkingPath.mkdirs();
        }
        for (int i = 0; i < files.length; i++) {
            try {
                if (files[i].contains(".")) {
                    File outFile = new File(mWorkingPath, files[i]);
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    InputStream in;
                    // An empty src means the asset root, where names carry no folder prefix.
                    if (src.length() != 0) {
                        in = context.getAssets().open(src + "/" + files[i]);
                    } else {
                        in = context.getAssets().open(files[i]);
                    }
                    Cipher cipher = initAESCipher(PASSWORD_STRING, Cipher.DECRYPT_MODE);
                    OutputStream out = new FileOutputStream(outFile);
                    CipherOutputStream cipherOutputStream = new CipherOutputStream(out, cipher);
                    byte[] buf = new byte[1024];
                    int count;
                    // Each chunk is decrypted as it is written. Closing the cipher stream decrypts
                    // the final block, removes the PKCS5 padding and closes out, so the output is
                    // up to 16 bytes shorter than the asset.
                    while ((count = in.read(buf)) > 0) {
                        cipherOutputStream.write(buf, 0, count);
                    }
                    cipherOutputStream.flush();
                    cipherOutputStream.close();
                    in.close();
                    out.close();
                } else {
                    if (src.length() == 0) {
                        copyAssets(context, files[i], new File(mWorkingPath, files[i]).getPath());
                    } else {
                        copyAssets(context, src + "/" + files[i], new File(mWorkingPath, files[i]).getPath());
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the cipher from the default-charset bytes of password and VIPARA; AES needs a key of
     * 16, 24 or 32 bytes and a 16-byte IV. Any setup exception is printed and null is returned.
     */
    private static Cipher initAESCipher(String password, int mode) {
        Cipher cipher = null;
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(VIPARA.getBytes());
            SecretKeySpec key = new SecretKeySpec(
                    password.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, zeroIv);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return cipher;
    }

}
