// Stand-in for the platform class atg.arm.respond.service.ChannelService: the configured
// channels, by id.
package atg.arm.respond.service;

import atg.arm.respond.bean.Channel;
import atg.nucleus.GenericService;

public class ChannelService extends GenericService {
  private Channel[] mChannels = new Channel[0];

  public void setChannels(Channel[] pChannels) {
    mChannels = pChannels;
  }

  /** The channel of an id, or null. */
  public Channel getChannelById(String pId) {
    for (Channel channel : mChannels)
      if (channel.getId().equals(pId))
        return channel;
    return null;
  }
}
