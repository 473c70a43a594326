// A small working replacement of the app's remote services for this machine: the static files
// (FILES) under /files, i.e. partner logos and campaign assets, drawn here as solid-colour PNGs
// in the colour data.json gives each file.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class FilesApi {

    private final Store store;

    FilesApi(Store store) {
        this.store = store;
    }

    void handle(Http http) throws IOException {
        String[] seg = http.segments();
        if (!http.method.equals("GET") || seg.length != 2) {
            throw new Http.Failure(404, "Arquivo não encontrado");
        }
        if (seg[0].equals("partner")) {
            for (JsonObject partner : store.partners.values()) {
                if (seg[1].equals(Store.str(partner, "image"))) {
                    http.send(200, "image/png", png(partner.get("color").getAsString(), 128, 128));
                    return;
                }
            }
        } else if (seg[0].equals("campaign-asset")) {
            for (JsonObject campaign : store.campaigns) {
                for (JsonElement element : campaign.getAsJsonArray("assets")) {
                    JsonObject asset = element.getAsJsonObject();
                    if (seg[1].equals(Store.str(asset, "filename"))) {
                        int type = asset.get("type").getAsInt();
                        boolean banner = type == 1 || type == 8;
                        http.send(200, "image/png", png(asset.get("color").getAsString(), banner ? 720 : 256, banner ? 360 : 256));
                        return;
                    }
                }
            }
        }
        throw new Http.Failure(404, "Arquivo não encontrado");
    }

    /** A PNG of one colour ("#RRGGBB"). */
    static byte[] png(String color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
