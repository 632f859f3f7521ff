/*
 * Runs a ShellCommand's argument array as a child process and returns its standard output as a
 * list of lines, logging each line. Standard error is never read, and the process is destroyed
 * once reading ends.
 */
package com.instabug.library.device;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class CommandRunner {

    private static String TAG = CommandRunner.class.getName();

    /**
     * <p>
     * Executes a shell command and returns its response line by line.
     * </p>
     *
     * @return A list of command's response lines, or null if the command could not be started.
     */
    public ArrayList<String> runCommand(ShellCommand command) {

        ArrayList<String> response = new ArrayList<String>();
        Process process = null;
        OutputStreamWriter streamWriter = null;
        BufferedReader reader = null;
        try {
            // If the command cannot start, the method returns null instead of an empty list, so
            // callers can tell a command that never ran from one with no output.
            process = Runtime.getRuntime().exec(command.command);
        } catch (Exception e) {
            return null;
        }
        streamWriter = new OutputStreamWriter(process.getOutputStream());
        BufferedWriter bufferedWriter = new BufferedWriter(streamWriter);
        reader = new BufferedReader(new InputStreamReader(
                process.getInputStream()));
        try {
            String lineRead = "";
            // readLine blocks until the process writes a line or closes its output, so the loop
            // ends only at end of stream.
            while ((lineRead = reader.readLine()) != null) {
                Logger.logDebug(TAG, "--> Line received: " + lineRead);
                response.add(lineRead);
            }
        } catch (Exception e) {
            // On a read error, the lines gathered so far are still returned.
            e.printStackTrace();
        } finally {
            try {
                bufferedWriter.close();
                reader.close();
            } catch (Exception e) {
            }
            process.destroy();
        }

        Logger.logDebug(TAG, "--> Full response was: " + response);

        return response;
    }

}
