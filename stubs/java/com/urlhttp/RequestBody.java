// Stand-in for the URLHttp library (no registry serves it): a request body with its content type.
package com.urlhttp;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RequestBody {
    public final String contentType;
    public final byte[] content;
    public final String fileName;

    RequestBody(String contentType, byte[] content, String fileName) {
        this.contentType = contentType;
        this.content = content;
        this.fileName = fileName;
    }

    public String bodyString() {
        return new String(content, StandardCharsets.UTF_8);
    }

    public static class Builder {
        private String contentType = "application/octet-stream";
        private byte[] content = new byte[0];
        private String fileName;

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder addParameter(byte[] data) {
            content = data != null ? data : new byte[0];
            return this;
        }

        public Builder addParameter(String fileName, File file) {
            try {
                content = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            this.fileName = fileName;
            return this;
        }

        public RequestBody build() {
            return new RequestBody(contentType, content, fileName);
        }
    }
}
