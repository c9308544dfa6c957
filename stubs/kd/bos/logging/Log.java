/*
 * Stand-in for the platform's logger: writes each message to standard error, filling its "{}"
 * placeholders with the arguments in order.
 */
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        StringBuilder text = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int placeholder = message.indexOf("{}", start);
            if (placeholder < 0) {
                break;
            }
            text.append(message, start, placeholder).append(arg);
            start = placeholder + 2;
        }
        System.err.println("INFO " + name + " - " + text.append(message.substring(start)));
    }
}
