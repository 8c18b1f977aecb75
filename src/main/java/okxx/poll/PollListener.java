package okxx.poll;

/**
 * 轮询结果回调
 */
public interface PollListener {
    /**
     * @param msg     提示内容
     * @param offline true：离线，轮询已停止；false：仅提示
     */
    void onResult(String msg, boolean offline);
}
