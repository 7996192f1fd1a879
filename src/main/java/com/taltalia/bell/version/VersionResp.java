/*
 * Maps the XML envelope returned by the version service into objects for the Simple XML Persister:
 * a header with a flag and result code, and a content element carrying priority, version, download
 * URL and description. Every element is optional and unknown elements are ignored, so a partial
 * reply still parses.
 */
package com.taltalia.bell.version;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets extra elements in the reply pass without a parse error.
 */
@Root(name = "envelope", strict = false)
public class VersionResp {
    /**
     * Missing header or content elements leave these null; AppVersionManager offers nothing unless
     * both are present.
     */
    @Element(required = false, name = "header")
    private Header header;
    @Element(required = false, name = "content")
    private Content content;

    public VersionResp() {

    }

    public VersionResp(Header header, Content content) {
        this.header = header;
        this.content = content;
    }

    public Header getHeader() {
        return header;
    }

    public Content getContent() {
        return content;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @Root(name = "header", strict = false)
    public static class Header {
        /**
         * Parsed but never read by AppVersionManager, which only checks that a header exists.
         */
        @Element(required = false, name = "flag")
        String flag;
        @Element(required = false, name = "result")
        int result;

        public Header() {

        }

        public Header(String flag, int result) {
            this.flag = flag;
            this.result = result;
        }

        public String getFlag() {
            return flag;
        }

        public int getResult() {
            return result;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    @Root(name = "content", strict = false)
    public static class Content {
        /**
         * An absent priority element leaves 0, which AppVersionManager treats as no update.
         */
        @Element(required = false, name = "priority")
        private int priority;
        @Element(required = false, name = "version")
        private String version;
        @Element(required = false, name = "url")
        private String url;
        /**
         * Shown as the message of the upgrade dialog; when it is null or empty the message is
         * blank.
         */
        @Element(required = false, name = "description")
        private String description;

        public Content() {
        }

        public Content(int priority, String version, String url, String description) {
            this.priority = priority;
            this.version = version;
            this.url = url;
            this.description = description;
        }


        public int getPriority() {
            return priority;
        }

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
