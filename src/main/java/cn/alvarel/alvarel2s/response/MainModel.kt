package cn.alvarel.alvarel2s.response

/** An entry of the home screen; the phone's IndexActivity keeps a list of them. */
class MainModel
