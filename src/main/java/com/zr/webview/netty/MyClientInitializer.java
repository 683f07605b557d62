/*
 * Builds each channel's pipeline for the server link. Inbound bytes are split at line ends,
 * decoded as UTF-8 and handed to ClientHandler, which posts them on EventBus. Outbound Strings
 * from CommUtils.sendNettyData get a Unix newline on the way out. Errors close the channel, and
 * the close comes back as an inactive event, so subscribers see every kind of link loss the same
 * way.
 */
package com.zr.webview.netty;

import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.util.CommUtils;

import de.greenrobot.event.EventBus;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.LineEncoder;
import io.netty.handler.codec.string.LineSeparator;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.CharsetUtil;

/**
 * The link to the platform server: one UTF-8 JSON message per line each way. Each received line
 * is posted as a DataActivityEvent with Socket_Flag_Data, a dropped link with Socket_Flag_Inactive.
 */
public class MyClientInitializer extends ChannelInitializer<SocketChannel> {

    @Override
    protected void initChannel(SocketChannel ch) {
        // Order matters: inbound data runs top to bottom, so framing must come before string
        // decoding. Outbound writes skip the decoders and pass only through LineEncoder.
        ch.pipeline()
                .addLast(new LineBasedFrameDecoder(1024 * 1024))
                .addLast(new StringDecoder(CharsetUtil.UTF_8))
                .addLast(new LineEncoder(LineSeparator.UNIX, CharsetUtil.UTF_8))
                .addLast(new ClientHandler());
    }

    static class ClientHandler extends SimpleChannelInboundHandler<String> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            // Runs on the channel's I/O thread, and the frame decoder has already removed the line
            // end. Subscribers that must not block that thread need their own EventBus thread
            // mode.
            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Data, msg));
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // Also covers a line longer than 1 MiB (1048576 bytes) with no newline. Closing the
            // channel triggers channelInactive, which posts Socket_Flag_Inactive, so no separate
            // error event is posted.
            ctx.close();
        }
    }
}
