package com.melravel.reefcolor;

// 空的标记接口。
public interface AccountTextFields {
}
