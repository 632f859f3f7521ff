/*
 * Reports whether the device looks rooted by combining three checks: build tags containing
 * "test-keys", a Superuser.apk in the system app directory, and a shell command whose output is
 * non-empty. Any single check succeeding makes the device count as compromised.
 */
package com.instabug.library.device;

import android.os.Build;

import java.io.File;
import java.util.List;

public class RootDetector {

    private static String className = RootDetector.class.getName();

    public boolean isDeviceCompromised() {
        // The checks short-circuit, so the shell command runs only when both the tag check and the
        // file check fail.
        return hasTestKeys()
                || hasSuperuserApk()
                || hasSuBinary();
    }

    public boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        return (buildTags != null && buildTags.contains("test-keys"));
    }

    public boolean hasSuperuserApk() {
        boolean superuser = false;
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                superuser = true;
            }
        } catch (Exception e) {
            superuser = false;
        }
        return superuser;
    }

    public boolean hasSuBinary() {
        List<String> response = new CommandRunner().runCommand(ShellCommand.check_su_binary);
        // which prints the path of su when it finds one, and nothing when it does not.
        return response != null && !response.isEmpty();
    }


}
