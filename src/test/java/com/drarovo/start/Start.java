package com.drarovo.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start: runs the launcher activity in its host, Robolectric, against the replacement
 * back end, logs in with the email and password given (none: the login screen stays), and prints
 * the screen it lands on. Run it with the README's start command.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        if (args.length >= 2 && !args[0].isEmpty()) {
            System.setProperty("start.email", args[0]);
            System.setProperty("start.password", args[1]);
        }
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
