// Stand-in for the share SDK's WeChat moments platform: a marker that ShareUtil tells apart with instanceof.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
}
