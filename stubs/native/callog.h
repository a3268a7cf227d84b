/*
 * Shared by the native stand-ins: each call they get is printed as one line on stderr and, when
 * the environment names a file in NATIVE_CALL_LOG, appended there too (the tests read it).
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(const char *fmt, ...) {
    const char *path = getenv("NATIVE_CALL_LOG");
    FILE *outs[2] = { stderr, path ? fopen(path, "a") : NULL };
    for (int i = 0; i < 2; i++) {
        if (!outs[i]) continue;
        va_list ap;
        va_start(ap, fmt);
        vfprintf(outs[i], fmt, ap);
        va_end(ap);
        fputc('\n', outs[i]);
        fflush(outs[i]);
    }
    if (outs[1]) fclose(outs[1]);
}
