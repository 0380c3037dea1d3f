// Stand-in for the share SDK's WeChat friends platform: a marker that ShareUtil tells apart with instanceof.
package cn.sharesdk.wechat.friends;

public class Wechat {
}
