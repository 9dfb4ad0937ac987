/*
 * Gives MINA one shared encoder and decoder for every session. The decoder is cumulative: bytes
 * left unread when doDecode returns false stay buffered and are presented again with the next
 * read.
 */
package com.example.administrator.ljl;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Codec of the live channel. Out: bytes go as they are (MinaTimeClient writes whole frames as
 * IoBuffers, which the codec filter passes on untouched; a byte[] is wrapped). In: frames
 * 0x78 0x78, length n, n bytes (protocol number, content, 2-byte serial, 2-byte CRC), 0x0D 0x0A.
 * Each frame goes to TimeClientHandler as an IoBuffer of protocol number and content, which it
 * reads from index 0. Bytes before a start mark are dropped; a partial frame waits for the rest.
 */
public class ByteArrayCodecFactory implements ProtocolCodecFactory {
    private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
            // Only a byte[] needs wrapping; any other message, such as an IoBuffer, is passed on
            // as it is.
            out.write(message instanceof byte[] ? IoBuffer.wrap((byte[]) message) : message);
        }
    };

    private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
            // Drops bytes one at a time until a 0x78 0x78 pair sits at the position or fewer than
            // two bytes remain.
            while (in.remaining() >= 2 && !(in.get(in.position()) == 0x78 && in.get(in.position() + 1) == 0x78)) {
                in.get();
            }
            if (in.remaining() < 3) {
                return false;
            }
            int n = in.get(in.position() + 2) & 0xFF;
            // A whole frame is n + 5 bytes: two marks, the length byte, n bytes and 0x0D 0x0A.
            // Example: n = 13 needs 18 bytes and yields a 9-byte body.
            if (in.remaining() < n + 5) {
                return false;
            }
            in.skip(3);
            byte[] body = new byte[Math.max(n - 4, 0)];
            in.get(body);
            // Skips serial, CRC and end mark: for n >= 4 that is 4 + 2 = 6 bytes, so exactly n + 5
            // bytes are consumed.
            in.skip(n - body.length + 2);
            out.write(IoBuffer.wrap(body));
            // Returning true makes the decoder call doDecode again while bytes remain, so several
            // frames in one read are all delivered.
            return true;
        }
    };

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }
}
