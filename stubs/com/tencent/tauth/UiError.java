// Stand-in for the Tencent QQ open SDK: a failed QQ action. The stand-in never fails.
package com.tencent.tauth;

public class UiError {
}
