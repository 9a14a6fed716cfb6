/*
 * Works out the distribution channel of the installed APK, caching it in a static field and in
 * shared preferences until the package's update time changes. A fresh lookup tries, in order, a
 * "META-INF/channel." zip entry name, an id-value entry in the APK Signing Block, and finally the
 * "mumu.sdk.app_channel" metadata. Reading the signing block follows the ZIP layout: find the End
 * of Central Directory record, take the central directory offset from it, read the block just
 * before that offset, then split it into id-value pairs.
 */
package com.obbedex.services.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obbedex.services.external.MuMuApi;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MuMuChannelUtil {
    /**
     * An empty value means "not yet loaded", so an empty or null channel is looked up again on
     * every call.
     */
    private static String cachedChannel = "";
    public static String getChannel(Context context) {
        if (!TextUtils.isEmpty(cachedChannel)) return cachedChannel;
        SharedPreferences sharedPreferences = context.getSharedPreferences("mumu_channel", Context.MODE_PRIVATE);
        // hasPackageUpdated also saves the new update time, so after an install or upgrade the
        // first call reloads from the APK and later calls use the preference cache.
        if (!hasPackageUpdated(sharedPreferences, context)) {
            cachedChannel = sharedPreferences.getString("package_cache_channel", "");
            if (!TextUtils.isEmpty(cachedChannel)) {
                return cachedChannel;
            }
        }

        cachedChannel = loadChannelFromApk(context);
        // The result is written back even when empty, replacing any previously cached channel.
        sharedPreferences.edit().putString("package_cache_channel", cachedChannel).apply();
        return cachedChannel;
    }

    private static String loadChannelFromApk(Context context) {
        File sourceFile = new File(context.getApplicationInfo().sourceDir);
        String channel = readChannelFromZipEntry(sourceFile);

        if (TextUtils.isEmpty(channel)) {
            // TextUtils.isEmpty also covers the null this returns when the signing block or the
            // entry is missing.
            channel = ApkChannelReader.readEntryString(sourceFile, 880363693);
            if(TextUtils.isEmpty(channel)) {
                channel = MuMuApi.getMetaData(context,"mumu.sdk.app_channel");
            }
        }

        return channel;
    }

    /**
     * Compares the stored update time with the package's lastUpdateTime; the stored default 0
     * makes the first run count as updated. If package info cannot be read, it reports "not
     * updated" so the cached channel is used.
     */
    private static boolean hasPackageUpdated(SharedPreferences sharedPreferences, Context context) {
        boolean updated = false;
        String packageName = context.getPackageName();
        long packageCacheUpdateTime = sharedPreferences.getLong("package_last_update_time", 0);
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            long packageLatestUpdateTime = packageInfo.lastUpdateTime;
            if (packageCacheUpdateTime != packageLatestUpdateTime) {
                sharedPreferences.edit().putLong("package_last_update_time", packageLatestUpdateTime).apply();
                updated = true;
            }
        } catch (Exception ignore) {
        }
        return updated;
    }

    private static String readChannelFromZipEntry(File sourceFile) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The first matching entry wins; the channel is the rest of the name, e.g.
                // "META-INF/channel.abc" gives "abc".
                if (entry.getName().startsWith("META-INF/channel.")) {
                    return entry.getName().replace("META-INF/channel.", "");
                }
            }
        } catch (IOException io) {
        } finally {
            try {
                if (zipFile != null) zipFile.close();
            } catch (IOException ignore) {
            }
        }

        return "";
    }

    /**
     * Immutable pair used to return the signing block buffer together with its file offset;
     * equality and hash treat null members as equal to each other.
     */
    static final class Pair<A, B> {
        private final A first;
        private final B second;

        private Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }

        public static <A, B> Pair<A, B> of(A first, B second) {
            return new Pair<>(first, second);
        }

        public A getFirst() {
            return this.first;
        }

        @Override
        public int hashCode() {
            int hashCode = 0;
            int hashCode2 = this.first == null ? 0 : this.first.hashCode();
            if (this.second != null) {
                hashCode = this.second.hashCode();
            }
            // For example, with both members null the hash is (0 + 31) * 31 + 0 = 961.
            return ((hashCode2 + 31) * 31) + hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            if (this.first == null) {
                if (((Pair) obj).first != null) {
                    return false;
                }
            } else if (!this.first.equals(((Pair) obj).first)) {
                return false;
            }
            if (this.second == null) {
                if (((Pair) obj).second != null) {
                    return false;
                }
            } else if (!this.second.equals(((Pair) obj).second)) {
                return false;
            }
            return true;
        }
    }

    static final class ApkSignatureReader {
        /**
         * Returns the ZIP comment length by scanning backwards for the EOCD record, whose fixed
         * part is 22 bytes and whose comment can be at most 65535 bytes. For a 1000-byte file with
         * no comment, size 0 gives start 978; the signature matches and the stored length 0 equals
         * size, so 0 is returned.
         */
        static long readCommentLength(FileChannel channel) throws IOException{
            long apkFileSize = channel.size();
            if (apkFileSize < 22) {
                throw new IOException(
                        "APK too small for ZIP End of Central Directory (EOCD) record");
            }
            int zipEOCDRecordMinSize = 22;
            int maxCommentSize = 65535;
            long maxSize = Math.min(apkFileSize - zipEOCDRecordMinSize, maxCommentSize);
            for (int size = 0; size <= maxSize; size++) {
                long eocdStartPos = apkFileSize - zipEOCDRecordMinSize - size;
                ByteBuffer byteBuffer = ByteBuffer.allocate(4);
                channel.position(eocdStartPos);
                channel.read(byteBuffer);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // 0x06054b50 is the standard ZIP EOCD signature read little-endian; because it can
                // also appear by chance inside a comment, a match is accepted only when its
                // comment length field equals the tried distance.
                if (byteBuffer.getInt(0) == 0x06054b50) {
                    ByteBuffer eocdCommonSize = ByteBuffer.allocate(2);
                    int zipEOCDCommonSizePos = 20;
                    channel.position(eocdStartPos +zipEOCDCommonSizePos );
                    channel.read(eocdCommonSize);
                    eocdCommonSize.order(ByteOrder.LITTLE_ENDIAN);
                    // The mask turns the signed 16-bit field into 0 to 65535.
                    int commentSize = eocdCommonSize.getShort(0) & 0xFFFF;
                    if (commentSize == size) {
                        return commentSize;
                    }
                }
            }
            throw new IOException("ZIP End of Central Directory (EOCD) record not found");
        }

        static long readCentralDirectoryField(FileChannel channel)throws IOException {
            long commentLength = readCommentLength(channel);
            return readZipField(channel, commentLength);
        }

        static long readZipField(FileChannel channel, long commentLength) throws IOException {
            int zipCDFieldPosInEocd = 6;
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The EOCD ends at size - commentLength, so stepping back 6 lands on EOCD offset 16
            // (22 - 6), where the 4-byte central directory offset is stored.
            channel.position(channel.size() - commentLength - zipCDFieldPosInEocd);
            channel.read(byteBuffer);
            // getInt is signed, so an offset at or above 2^31 comes back negative and fails the
            // size check in readSigningBlock.
            return byteBuffer.getInt(0);
        }

        public static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel) throws IOException, SignatureNotFoundException {
            long centralDirOffset = readCentralDirectoryField(channel);
            return readSigningBlock(channel, centralDirOffset);
        }

        /**
         * Reads the signing block that ends right at the central directory and returns it with its
         * start offset. The 24-byte footer holds the block size then 16 fixed magic bytes; the
         * size excludes the block's own leading 8-byte size field.
         */
        static Pair<ByteBuffer, Long> readSigningBlock(FileChannel channel, long centralDirOffset) throws IOException, SignatureNotFoundException {
            if (centralDirOffset < 32) {
                throw new SignatureNotFoundException(
                        ("APK too small for APK Signing Block. ZIP Central Directory offset: "
                                + centralDirOffset));
            }
            ByteBuffer footer = ByteBuffer.allocate(24);
            footer.order(ByteOrder.LITTLE_ENDIAN);
            channel.position(centralDirOffset - footer.capacity());
            channel.read(footer);
            // Both 8-byte halves of the magic must match; otherwise there is no signing block in
            // front of the central directory.
            if (footer.getLong(8) != 2334950737559900225L || footer.getLong(16) != 3617552046287187010L) {
                throw new SignatureNotFoundException(
                        "No APK Signing Block before ZIP Central Directory");
            }
            long apkSigningBlockSize = footer.getLong(0);
            // The upper bound is Integer.MAX_VALUE - 8, so 8 + size below still fits in an int.
            if (apkSigningBlockSize < footer.capacity() || apkSigningBlockSize > 2147483639) {
                throw new SignatureNotFoundException(
                        "APK Signing Block size out of range: " + apkSigningBlockSize);
            }
            // For example, a size of 4096 gives totalSize 4104, and the block starts 4104 bytes
            // before the central directory.
            int totalSize = (int) (8 + apkSigningBlockSize);
            long apkSigningBlockOffset = centralDirOffset - (totalSize);
            if (apkSigningBlockOffset < 0) {
                throw new SignatureNotFoundException(
                        "APK Signing Block offset out of range: " + apkSigningBlockOffset);
            }
            channel.position(apkSigningBlockOffset);
            ByteBuffer dataReadInApkSigningBlock = ByteBuffer.allocate(totalSize);
            channel.read(dataReadInApkSigningBlock);
            dataReadInApkSigningBlock.order(ByteOrder.LITTLE_ENDIAN);
            long apkSigningBlockSize2ndField = dataReadInApkSigningBlock.getLong(0);
            // The block stores its size at both ends; a mismatch means the bytes read are not a
            // consistent block.
            if (apkSigningBlockSize2ndField != apkSigningBlockSize) {
                throw new SignatureNotFoundException(
                        "APK Signing Block sizes in header and footer do not match: "
                                + apkSigningBlockSize2ndField + " vs " + apkSigningBlockSize);
            }
            return Pair.of(dataReadInApkSigningBlock, apkSigningBlockOffset);
        }

        /**
         * Splits a block read by readSigningBlock into id-to-value buffers. Each entry is an
         * 8-byte length, a 4-byte id and length - 4 value bytes; a later entry with the same id
         * replaces an earlier one, and the map keeps file order.
         */
        public static Map<Integer, ByteBuffer> parseSigningBlockEntries(ByteBuffer apkSigningBlock)throws SignatureNotFoundException {
            checkLittleEndian(apkSigningBlock);

            // Skips the leading 8-byte size and the trailing 24-byte footer, leaving only the
            // entries.
            ByteBuffer dataSignBlock = sliceRange(apkSigningBlock, 8, apkSigningBlock.capacity() - 24);

            Map<Integer, ByteBuffer> idValue = new LinkedHashMap<>();
            int count = 0;
            while (dataSignBlock.hasRemaining()) {
                count++;
                if (dataSignBlock.remaining() < 8) {
                    throw new SignatureNotFoundException(
                            "Insufficient data to read size of APK Signing Block entry #"
                                    + count);
                }

                long lenValue = dataSignBlock.getLong();
                // A length below 4 cannot hold the id, and above Integer.MAX_VALUE it cannot be
                // used as a buffer index.
                if (lenValue < 4 || lenValue > Integer.MAX_VALUE) {
                    throw new SignatureNotFoundException(
                            "APK Signing Block entry #" + count
                                    + " size out of range: " + lenValue);
                }

                int len = (int) lenValue;
                int nextEntryPos = dataSignBlock.position() + len;
                if (len > dataSignBlock.remaining()) {
                    throw new SignatureNotFoundException(
                            "APK Signing Block entry #" + count
                                    + " size out of range: " + len
                                    + ", available: " + dataSignBlock.remaining());
                }

                int id = dataSignBlock.getInt();
                idValue.put(id, sliceSize(dataSignBlock, len-4));
                // Jumping to the computed next position keeps entries aligned whatever sliceSize
                // left the position at.
                dataSignBlock.position(nextEntryPos);
            }
            return idValue;
        }

        /**
         * Returns a view of bytes start to end that shares the buffer's content and byte order,
         * and leaves the caller's buffer position and limit as they were. Position is reset to 0
         * before each limit change so setting the limit never clamps or rejects the position.
         */
        private static ByteBuffer sliceRange(ByteBuffer buffer, int start, int end) {
            if(start<0) throw new IllegalArgumentException("start: "+start);
            if(end<start) throw new IllegalArgumentException("end < start: "+end +" < "+start);
            int capacity = buffer.capacity();
            if(end>buffer.capacity()) throw new IllegalArgumentException("end > capacity: "+end+" > "+capacity);
            int originalLimit = buffer.limit();
            int originalPosition = buffer.position();

            try{
                buffer.position(0);
                buffer.limit(end);
                buffer.position(start);
                ByteBuffer result = buffer.slice();
                result.order(buffer.order());
                return result;
            }finally {
                buffer.position(0);
                buffer.limit(originalLimit);
                buffer.position(originalPosition);
            }
        }

        /**
         * Returns a view of the next size bytes and advances the source position past them; the
         * source limit is restored even if slicing fails. An int overflow in position + size shows
         * up as limit < position and is rejected.
         */
        private static ByteBuffer sliceSize(ByteBuffer buffer, int size)throws BufferUnderflowException{
            if(size<0) throw new IllegalArgumentException("size: "+size);

            int originalLimit = buffer.limit();
            int originalPosition = buffer.position();
            int limit = originalPosition+size;
            if(limit<originalPosition || limit>originalLimit) {
                throw new BufferUnderflowException();
            }

            buffer.limit(limit);
            try{
                ByteBuffer result = buffer.slice();
                result.order(buffer.order());
                buffer.position(limit);
                return result;
            }finally {
                buffer.limit(originalLimit);
            }
        }

        private static void checkLittleEndian(ByteBuffer apkSigningBlock) {
            if(apkSigningBlock.order()!=ByteOrder.LITTLE_ENDIAN) throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    static final class ApkChannelReader {
        /**
         * Returns the entry as UTF-8 text, or null when the block or the id is missing.
         */
        public static String readEntryString(File apkFile, int id) {
            byte[] bytes = readEntryBytes(apkFile, id);
            String result = null;
            if (bytes != null) {
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        public static byte[] readEntryBytes(File apkFile, int id) {
            Map<Integer, ByteBuffer> idValues = readSigningBlockEntries(apkFile);
            return idValues == null ? null : toByteArray(idValues.get(id));
        }

        /**
         * The buffers here are slices of a heap buffer, so arrayOffset locates the slice within
         * the shared array and only bytes from position to limit are copied.
         */
        private static byte[] toByteArray(ByteBuffer buffer) {
            if (buffer == null) return null;
            byte[] array = buffer.array();
            int offset = buffer.arrayOffset();
            int position = buffer.position();
            int limit = buffer.limit();
            return Arrays.copyOfRange(array, position+offset, limit+offset);
        }

        /**
         * Opens the APK read-only, locates and parses its signing block, and returns null on any
         * I/O or format error. Channel and file are closed in every case.
         */
        private static Map<Integer, ByteBuffer> readSigningBlockEntries(File apkFile) {
            RandomAccessFile apk = null;
            FileChannel channel = null;
            try {
                apk = new RandomAccessFile(apkFile, "r");
                channel = apk.getChannel();
                Pair<ByteBuffer, Long> signingBlock = ApkSignatureReader.findSigningBlock(channel);
                return ApkSignatureReader.parseSigningBlockEntries(signingBlock.getFirst());
            } catch (IOException ignore) {
            } catch (SignatureNotFoundException ignore) {
            } finally {
                try {
                    if (channel != null) channel.close();
                } catch (IOException ignore) {
                }
                try {
                    if (apk != null) apk.close();
                } catch (IOException ignore) {
                }
            }
            return null;
        }
    }

    static final class SignatureNotFoundException extends Exception{
        private static final long serialVersionUID = 1L;
        SignatureNotFoundException(String message){
            super(message);
        }
    }
}
