/*
 * Startup config payload nested as data, then protocol with content and version, then a tips list
 * where each tip pairs a name with a link.
 */
package com.lantania.zt.result;

import com.lantania.tool.result.BaseResult;

import java.util.List;

public class ResultInitConfig extends BaseResult {
    public InitConfigData data;

    public static class InitConfigData {
        public InitConfigProtocol protocol;
    }

    public static class InitConfigProtocol {
        public String content;
        public String version;
        public List<ProtocolTip> tips;
    }

    public static class ProtocolTip {
        public String name;
        public String link;
    }
}
