/* Stand-in for OkHttpFinal, which no registry serves: the screen a request belongs to. */
package cn.finalteam.okhttpfinal;

public interface HttpCycleContext {
}
