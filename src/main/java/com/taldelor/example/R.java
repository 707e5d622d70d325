package com.taldelor.example;

public final class R {
    public static final class array {
        public static final int bufferNames=0x7f0b0002;
        public static final int bufferValues=0x7f0b0003;
        public static final int evtsndvolNames=0x7f0b0008;
        public static final int evtsndvolValues=0x7f0b0009;
        public static final int micNames=0x7f0b0004;
        public static final int micValues=0x7f0b0005;
        public static final int pttNames=0x7f0b0006;
        public static final int pttValues=0x7f0b0007;
        public static final int streamNames=0x7f0b0000;
        public static final int streamValues=0x7f0b0001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020046;
    }
    public static final class id {
        public static final int JoinButton=0x7f060043;
        public static final int ListView01=0x7f06004a;
        public static final int LoginButton=0x7f060042;
        public static final int RelativeLayout01=0x7f06004b;
        public static final int SelfMuteButton=0x7f060045;
        public static final int SetTalkModeButton=0x7f060047;
        public static final int SpeakButton=0x7f060044;
        public static final int about=0x7f060007;
        public static final int editTextAppID=0x7f060038;
        public static final int editTextChanneID=0x7f060040;
        public static final int editTextNickname=0x7f06003e;
        public static final int editTextUserID=0x7f06003b;
        public static final int exitChannelButton=0x7f060048;
        public static final int ll2=0x7f060035;
        public static final int ll3=0x7f06003c;
        public static final int ll3ss=0x7f060041;
        public static final int ll4=0x7f060046;
        public static final int lllll4=0x7f060036;
        public static final int lllll5=0x7f060039;
        public static final int scrollView1=0x7f060034;
        public static final int textChannelStateView=0x7f060049;
        public static final int textInformation=0x7f06004c;
        public static final int textViewAppID=0x7f060037;
        public static final int textViewAppID1=0x7f06003d;
        public static final int textViewUserID=0x7f06003a;
        public static final int textViewUserID1=0x7f06003f;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030015;
        public static final int memberlist_item=0x7f030016;
    }
    public static final class string {
        public static final int aboutDisclaimer=0x7f090037;
        public static final int aboutGitHubForkURL=0x7f090036;
        public static final int aboutMumbleBuild=0x7f090035;
        public static final int aboutMumbleText=0x7f090034;
        public static final int app_name=0x7f09002a;
        public static final int channels=0x7f09001a;
        public static final int chatReceiverLabel=0x7f09002d;
        public static final int chatReceiverPrompt=0x7f09002e;
        public static final int chat_message=0x7f09002c;
        public static final int connectionProgressConnectingMessage=0x7f090030;
        public static final int connectionProgressDisconnectingMessage=0x7f090032;
        public static final int connectionProgressSynchronizingMessage=0x7f090031;
        public static final int connectionProgressTitle=0x7f09002f;
        public static final int disconnect=0x7f09001e;
        public static final int noChannels=0x7f090020;
        public static final int noServers=0x7f09001f;
        public static final int noUsers=0x7f090021;
        public static final int screenOffText=0x7f09001d;
        public static final int sendText=0x7f090029;
        public static final int serverAdd=0x7f090022;
        public static final int serverChange=0x7f090023;
        public static final int serverHost=0x7f090027;
        public static final int serverName=0x7f090028;
        public static final int serverPassword=0x7f090024;
        public static final int serverPort=0x7f090026;
        public static final int serverUsername=0x7f090025;
        public static final int server_deleted=0x7f09002b;
        public static final int serverkeystoreFileEdit=0x7f090038;
        public static final int serverkeystorePasswordEdit=0x7f090033;
        public static final int userJoin=0x7f09001b;
        public static final int userSpeak=0x7f09001c;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
