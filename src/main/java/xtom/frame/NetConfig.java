package xtom.frame;

/** 请求网络的全局配置参数 */
public class NetConfig {

	// 是否启用网络访问
	public static boolean enabled = true;
	// 网络状态标记
	public static int state = 0;
	// 字符集类型
	public static String charset = "UTF-8";
	// 超时重试次数
	public static int retryTimes = 3;
	/** 连接超时时间 */
	public static int connectTimeout = 20000;
	/** 读取超时时间 */
	public static int readTimeout = 600;
	/** 超时重试等待时间 */
	public static int waitTime = 300;
}
