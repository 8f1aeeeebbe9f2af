package com.brisario.hooks;

/**
 * Reads a call stack taken inside an advice to find who made the advised call.
 */
public class CallStackInspector {

    /**
     * Returns the class of the frame right below the one that took the stack (the advice), i.e.
     * the class whose code made the call; fallback when the stack holds no such frame.
     */
    public static String getInvokingClassName(StackTraceElement[] stack, String fallback) {
        // i + 2 < length keeps stack[i + 2] in range; a stack of 2 frames or fewer gives the
        // fallback.
        for (int i = 0; i + 2 < stack.length; i++) {
            // Thread.getStackTrace, then the advice that took the stack, then its caller
            if (stack[i].getClassName().equals(Thread.class.getName())) {
                // The Thread frame is searched for, not assumed at 0, since the runtime may put
                // its own frames above it.
                return stack[i + 2].getClassName();
            }
        }
        return fallback;
    }
}
