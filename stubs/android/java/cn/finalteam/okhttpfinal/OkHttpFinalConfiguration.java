/* Stand-in for OkHttpFinal, which no registry serves: the settings the app builds at start. */
package cn.finalteam.okhttpfinal;

public class OkHttpFinalConfiguration {
    final long timeoutMillis;

    OkHttpFinalConfiguration(Builder builder) {
        timeoutMillis = builder.timeoutMillis;
    }

    public static class Builder {
        long timeoutMillis = 30000;

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
