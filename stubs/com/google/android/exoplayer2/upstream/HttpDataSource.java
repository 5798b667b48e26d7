// Replacement for the served ExoPlayer 2.14.2 interface com.google.android.exoplayer2.upstream.HttpDataSource
// (exoplayer-common), needed only because ExoVideoPlayer names an obscured nested type of it,
// `HttpDataSource.b`, as the return type of its HTTP factory. A nested type cannot be added to a
// served class from outside, and no served ExoPlayer 2.x version has it, so the interface is written
// here again with the same members, nested types and behaviour as the served one (which this source
// shadows in the build), plus `b`: an HttpDataSource.Factory, not decoded. Everything else in
// ExoPlayer keeps using the served classes against it.
package com.google.android.exoplayer2.upstream;

import androidx.annotation.Nullable;

import com.google.common.base.Predicate;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    /** The HTTP factory ExoVideoPlayer hands out (r_2 is one). */
    interface b extends Factory {
    }

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();

        RequestProperties getDefaultRequestProperties();

        Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties);
    }

    /** Request properties kept for the data sources a factory makes; reads take a snapshot. */
    final class RequestProperties {
        private final Map<String, String> requestProperties = new HashMap<>();
        @Nullable
        private Map<String, String> requestPropertiesSnapshot;

        public synchronized void set(String name, String value) {
            requestPropertiesSnapshot = null;
            requestProperties.put(name, value);
        }

        public synchronized void set(Map<String, String> properties) {
            requestPropertiesSnapshot = null;
            requestProperties.putAll(properties);
        }

        public synchronized void clearAndSet(Map<String, String> properties) {
            requestPropertiesSnapshot = null;
            requestProperties.clear();
            requestProperties.putAll(properties);
        }

        public synchronized void remove(String name) {
            requestPropertiesSnapshot = null;
            requestProperties.remove(name);
        }

        public synchronized void clear() {
            requestPropertiesSnapshot = null;
            requestProperties.clear();
        }

        public synchronized Map<String, String> getSnapshot() {
            if (requestPropertiesSnapshot == null) {
                requestPropertiesSnapshot = Collections.unmodifiableMap(new HashMap<>(requestProperties));
            }
            return requestPropertiesSnapshot;
        }
    }

    /** A factory whose data sources share its default request properties. */
    abstract class BaseFactory implements Factory {
        private final RequestProperties defaultRequestProperties = new RequestProperties();

        @Override
        public final HttpDataSource createDataSource() {
            return createDataSourceInternal(defaultRequestProperties);
        }

        @Override
        public final RequestProperties getDefaultRequestProperties() {
            return defaultRequestProperties;
        }

        @Override
        public final Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            this.defaultRequestProperties.clearAndSet(defaultRequestProperties);
            return this;
        }

        protected abstract HttpDataSource createDataSourceInternal(RequestProperties defaultRequestProperties);
    }

    /** Rejects empty content types and text ones (except WebVTT), HTML and XML: a paywall page. */
    Predicate<String> REJECT_PAYWALL_TYPES = contentType -> {
        if (contentType == null) {
            return false;
        }
        String type = contentType.toLowerCase(Locale.US);
        return !type.isEmpty()
                && (!type.contains("text") || type.contains("text/vtt"))
                && !type.contains("html")
                && !type.contains("xml");
    };

    class HttpDataSourceException extends IOException {

        @Documented
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        public static final int TYPE_OPEN = 1;
        public static final int TYPE_READ = 2;
        public static final int TYPE_CLOSE = 3;

        public final int type;
        public final DataSpec dataSpec;

        public HttpDataSourceException(DataSpec dataSpec, int type) {
            super();
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(String message, DataSpec dataSpec, int type) {
            super(message);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(IOException cause, DataSpec dataSpec, int type) {
            super(cause);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(String message, IOException cause, DataSpec dataSpec, int type) {
            super(message, cause);
            this.dataSpec = dataSpec;
            this.type = type;
        }
    }

    final class CleartextNotPermittedException extends HttpDataSourceException {
        public CleartextNotPermittedException(IOException cause, DataSpec dataSpec) {
            super("Cleartext HTTP traffic not permitted", cause, dataSpec, TYPE_OPEN);
        }
    }

    final class InvalidContentTypeException extends HttpDataSourceException {
        public final String contentType;

        public InvalidContentTypeException(String contentType, DataSpec dataSpec) {
            super("Invalid content type: " + contentType, dataSpec, TYPE_OPEN);
            this.contentType = contentType;
        }
    }

    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;
        @Nullable
        public final String responseMessage;
        public final Map<String, List<String>> headerFields;
        public final byte[] responseBody;

        @Deprecated
        public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields, DataSpec dataSpec) {
            this(responseCode, null, headerFields, dataSpec, new byte[0]);
        }

        @Deprecated
        public InvalidResponseCodeException(int responseCode, @Nullable String responseMessage,
                                            Map<String, List<String>> headerFields, DataSpec dataSpec) {
            this(responseCode, responseMessage, headerFields, dataSpec, new byte[0]);
        }

        public InvalidResponseCodeException(int responseCode, @Nullable String responseMessage,
                                            Map<String, List<String>> headerFields, DataSpec dataSpec,
                                            byte[] responseBody) {
            super("Response code: " + responseCode, dataSpec, TYPE_OPEN);
            this.responseCode = responseCode;
            this.responseMessage = responseMessage;
            this.headerFields = headerFields;
            this.responseBody = responseBody;
        }
    }

    @Override
    long open(DataSpec dataSpec) throws HttpDataSourceException;

    @Override
    void close() throws HttpDataSourceException;

    @Override
    int read(byte[] buffer, int offset, int length) throws HttpDataSourceException;

    void setRequestProperty(String name, String value);

    void clearRequestProperty(String name);

    void clearAllRequestProperties();

    int getResponseCode();

    Map<String, List<String>> getResponseHeaders();
}
