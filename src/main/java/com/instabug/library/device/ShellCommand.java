/*
 * Holds fixed shell commands as argument arrays that CommandRunner passes to Runtime.exec.
 */
package com.instabug.library.device;

public enum ShellCommand {
	check_su_binary(new String[] { "/system/xbin/which", "su" });

	String[] command;

	private ShellCommand(String[] command) {
		this.command = command;
	}
}
