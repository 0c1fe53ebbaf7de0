package com.zalmevel.ebuilder.form.data.utils;

public class DataNameUtil {

    /**
     * 处理 符号+用户名称
     * 名称为 $userNamee=xxx$ 格式时, 先取出其中的 xxx 再拼接
     *
     * @param symbol 符号
     * @param userName 拼接用户名
     * @return 直接拼接为空的话为 “”
     */
    public static String dealUserNameWithSymbol(String symbol, String userName) {
        // Null or empty names yield "" rather than a lone symbol.
        if(userName == null || "".equals(userName))
            return "";
        if(checkIsNeedDeal(userName)) {
            userName = dealWithUserName(userName);
            // A wrapped name whose inner part is empty or too long also gives "", not just the
            // symbol.
            if (userName == null || "".equals(userName))
                return "";
        }

        return symbol + userName;
    }

    /**
     * 处理用户名
     * $userNamee=xxx$  => xxx, 取出的名称超过20个字符时为 ""
     * @param userName 用户名称
     * @return 没有用户名时为 ""
     */
    public static String dealWithUserName(String userName) {
        if (userName == null || "".equals(userName))
            return "";
        if (checkIsNeedDeal(userName)) {
            // Index 11 is the length of the "$userNamee=" prefix and the trailing "$" is dropped,
            // e.g. "$userNamee=Tom$" gives "Tom".
            String innerName = userName.substring(11, userName.length() - 1);
            if (innerName.length() > 20)
                return "";
            return innerName;
        }
        return userName;
    }


    /**
     * 判断名称是否为 $userNamee=...$ 格式
     *
     * @param userName
     * @return
     */
    private static boolean checkIsNeedDeal(String userName) {
        // "$userNamee=" alone ends with "$" but is too short for the substring above, which needs
        // at least 12 characters.
        if (userName.startsWith("$userNamee=") && userName.endsWith("$"))
            return true;
        return false;
    }
}
