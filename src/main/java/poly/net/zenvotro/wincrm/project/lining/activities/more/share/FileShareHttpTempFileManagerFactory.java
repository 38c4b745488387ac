package poly.net.zenvotro.wincrm.project.lining.activities.more.share;

public class FileShareHttpTempFileManagerFactory implements NanoHTTPD.TempFileManagerFactory {
    @Override
    public NanoHTTPD.TempFileManager create() {
        return new FileShareHttpTempFileManager();
    }
}
