package cn.alvarel.alvarel2s.utils

/** The object handed to the report page as addmsg. */
class WebAppInterface
