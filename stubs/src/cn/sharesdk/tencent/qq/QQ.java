// Stand-in for the share SDK's QQ platform: a marker that ShareUtil tells apart with instanceof.
package cn.sharesdk.tencent.qq;

public class QQ {
}
