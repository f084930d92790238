/*
 * Clears a track batch the server has acknowledged: SocketUtil.hhToInt reads the batch id from the
 * first 4 bytes of the body, and that batch is removed from locationService's saved data. A
 * shorter body, or no location service, is ignored.
 */
package cn.com.bravono.taxi.notify;

import cn.com.bravono.taxi.common.SocketUtil;
import cn.com.bravono.taxi.service.MainService;
import cn.com.bravono.taxi.service.UdpChannelService;

/**
 * The server's ack of a track batch (its id, 4 bytes): the batch is dropped so the next one goes.
 */
public class SendNotfier implements UdpChannelService.MsgHandleListener {

	@Override
	public void handle(byte[] body) {
		if (body.length >= 4 && MainService.locationService != null) {
			MainService.locationService.getSavedate().removeListForId(SocketUtil.hhToInt(body, 0));
		}
	}
}
