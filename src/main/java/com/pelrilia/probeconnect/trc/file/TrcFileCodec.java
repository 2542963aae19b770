package com.pelrilia.probeconnect.trc.file;

import com.pelrilia.probeconnect.trc.bean.TrcEventGroup;
import com.pelrilia.probeconnect.trc.bean.TrcHeadInfo;
import com.pelrilia.probeconnect.trc.bean.TrcWaveDataGroup;
import com.pelrilia.probeconnect.utility.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes a complete TRC file in the monitor's on-disk format.
 * <p>
 * The read path is buffered through a {@link ByteArrayOutputStream} and
 * carries the file version from the parsed
 * {@link com.pelrilia.probeconnect.trc.bean.TrcHeadInfo} into the event
 * branch via the shared {@link TrcParseContext}.
 */
public final class TrcFileCodec {

    /** Path of the file to read or write. */
    public String filePath;

    /** Decoded (or to-be-encoded) header block. */
    TrcHeadInfo headInfo;

    /** Decoded (or to-be-encoded) wave block. */
    TrcWaveDataGroup waveData;

    /** Decoded (or to-be-encoded) event block. */
    TrcEventGroup eventGroup;

    /**
     * Shares the header, wave and event objects with this codec, so parsing through it fills those
     * fields.
     */
    private TrcParseContext parseContext;

    /** Constructs an empty TRC file bean ready to be populated and written. */
    public TrcFileCodec() {
        headInfo = new TrcHeadInfo();
        waveData = new TrcWaveDataGroup();
        eventGroup = new TrcEventGroup();
        parseContext = new TrcParseContext(headInfo, waveData, eventGroup);
    }

    /**
     * Reads {@link #filePath} fully, then dispatches each block to its parser.
     * <p>
     * The total file bytes are read into a {@link ByteArrayOutputStream}.
     * The parsed header's version then selects the correct event-record
     * length before {@link TrcEventGroup#parseData(byte[])} runs.
     *
     * @return {@code true} if the file was read and parsed to completion;
     *         {@code false} if reading or parsing threw an exception
     */
    public final boolean readFile() {
        // Thrown before the try, so a null path escapes as an exception instead of returning
        // false.
        if (filePath == null) {
            throw new NullPointerException("File name can not null");
        }

        final int chunk_size = 512;
        FileInputStream fs = null;
        ByteArrayOutputStream bs = null;
        try {
            fs = new FileInputStream(new File(filePath));
            bs = new ByteArrayOutputStream();

            // Read the whole file
            byte[] chunk = new byte[chunk_size];
            int read_num;
            // Only read_num bytes are copied because the last chunk may be partial; -1 marks the
            // end of the file.
            while (-1 != (read_num = fs.read(chunk, 0, chunk.length))) {
                bs.write(chunk, 0, read_num);
                bs.flush();
            }

            // Split it into the header, wave and event blocks
            byte[] file_data = bs.toByteArray();
            TrcParseContext ctx = parseContext;
            if (null != file_data) {
                int len;
                // Header
                ctx.position = 0;
                System.out.println("数据总长度：");
                System.out.println(file_data.length);
                // Head size is the little-endian int at offset 4; the null listener leaves
                // position at 0, so the header block is then read from the start of the file.
                len = ByteCodec.readLittleEndianInt(file_data, 4, null);
                ctx.headInfo.setHead_size(len);
                System.out.println("文件头长度：");
                System.out.println(len);
                // A negative head size or one past the end of the data becomes an IOException,
                // making readFile return false.
                len = checkedLength(len, file_data, ctx.position);
                ctx.headInfo.parseData(ByteCodec.readBytes(file_data, ctx.position, len, ctx));

                // Single-wave length
                len = ctx.headInfo.getDot_count();
                System.out.println("单个波形长度：");
                System.out.println(len);

                final int event_count = ctx.headInfo.getEvent_count();

                // With a dot count of zero or less the wave block is skipped and events are read
                // right after the header.
                if (len > 0) {
                    ctx.waveData.setLen(len);
                    ctx.waveData.setVersion(ctx.headInfo.getMajor());
                    ctx.waveData.setFHR1Exist(ctx.headInfo.isFHR1Exist());
                    ctx.waveData.setFHR2Exist(ctx.headInfo.isFHR2Exist());
                    ctx.waveData.setUAExist(ctx.headInfo.isUAExist());
                    ctx.waveData.setAFMExist(ctx.headInfo.isAFMExist());

                    // Wave block is len * 4 bytes, e.g. 2400 dots give 9600 bytes; the
                    // multiplication is done in long so a large dot count cannot overflow before
                    // the bounds check.
                    int wave_size = checkedLength((long) len * 4, file_data, ctx.position);
                    ctx.waveData.parseData(
                            ByteCodec.readBytes(file_data, ctx.position, wave_size, ctx));
                }

                // Event record length depends on the file version
                if (event_count > 0) {
                    ctx.eventGroup.setmEventNum(event_count);
                    String key = String.valueOf(ctx.headInfo.getMajor()) + "." +
                            String.valueOf(ctx.headInfo.getMinor());
                    // Record length by version, e.g. version 3.1 with 10 events reads 1310 bytes;
                    // an unknown version sets length 0, so no event bytes are consumed.
                    switch (key) {
                    case "1.0":
                    case "2.0":
                    case "2.1":
                    case "2.2":
                    case "2.3":
                    case "2.4":
                    case "2.6":
                        ctx.eventGroup.setLen(36);
                        break;
                    case "2.7":
                    case "3.0":
                        ctx.eventGroup.setLen(76);
                        break;
                    case "3.1":
                        ctx.eventGroup.setLen(131);
                        break;
                    default:
                        ctx.eventGroup.setLen(0);
                        break;
                    }
                    // Product computed in long so length times count cannot overflow before the
                    // bounds check.
                    int event_size = checkedLength((long) ctx.eventGroup.getLen() * event_count,
                            file_data, ctx.position);
                    ctx.eventGroup.parseData(
                            ByteCodec.readBytes(file_data, ctx.position, event_size, ctx));
                }
            }
        } catch (Exception e) {
            // Any failure, including a failed bounds check, returns false; blocks parsed before
            // the failure keep their data.
            return false;
        } finally {
            if (null != bs) {
                try {
                    bs.close();
                } catch (IOException ignored) {}
            }
            if (null != fs) {
                try {
                    fs.close();
                } catch (IOException ignored) {}
            }
            System.gc();
        }
        return true;
    }

    /**
     * Returns {@code length} as an int if that many bytes remain in
     * {@code data} after {@code position}.
     */
    private static int checkedLength(long length, byte[] data, int position) throws IOException {
        // Compared in long so the remaining count cannot overflow; e.g. 5000 bytes with position
        // 1024 allows at most 3976.
        if (length < 0 || length > (long) data.length - position) {
            throw new IOException("Block length exceeds file size");
        }
        return (int) length;
    }

    /**
     * Serialises the in-memory header / wave / event blocks to {@link #filePath}.
     *
     * @return {@code true} on successful write
     */
    public final boolean writeFile() {
        if (filePath == null) {
            throw new NullPointerException("File name can not null");
        }

        boolean exitCodeNormal;

        File file = null;
        FileOutputStream fos = null;
        try {
            file = new File(filePath);
            if (file.getParentFile() != null) {
                if (!file.getParentFile().exists()) {
                    // The mkdirs result is not checked; if the directory is still missing, opening
                    // the stream throws and the method returns false.
                    file.getParentFile().mkdirs();
                }
            }
            // Opening the stream truncates any existing file at this path.
            fos = new FileOutputStream(file);

            // Header
            byte[] temp_data = headInfo.getData();
            fos.write(temp_data);

            // Wave
            temp_data = waveData.getData();
            if (null != temp_data) {
                fos.write(temp_data);
            }

            // Events
            temp_data = eventGroup.getData();
            if (null != temp_data) {
                fos.write(temp_data);
            }

            fos.flush();
            exitCodeNormal = true;
        } catch (Exception e) {
            exitCodeNormal = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {}
            }
        }
        return exitCodeNormal;
    }
}
