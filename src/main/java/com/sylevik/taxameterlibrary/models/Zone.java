/*
 * Describes a named, prioritised area whose outline is kept as an encoded polyline string. The
 * string is decoded into a LatLng list by PolyUtil the first time getPolygon is called. The
 * decoded list is transient, so Java serialization skips it and it is rebuilt from encodedPath on
 * the next getPolygon call after deserialization. Three fixed outlines are also exposed as static
 * coordinate lists, and each one closes by repeating its first vertex at the end.
 */
package com.sylevik.taxameterlibrary.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Zone implements Serializable {

    /**
     * Fields are protected, so subclasses can read and write them directly, including polygon,
     * which bypasses the lazy decoding in getPolygon.
     */
    protected Integer id;
    protected String encodedPath;
    protected String name;
    protected Integer priority;
    /**
     * Starts as null, and is null again after deserialization because it is transient; getPolygon
     * fills it from encodedPath.
     */
    protected transient List<LatLng> polygon;
    protected LatLng entryPoint;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEncodedPath() {
        return encodedPath;
    }

    /**
     * The cached polygon is not cleared here, so once getPolygon has decoded a path it keeps
     * returning that earlier list even after a new path is set.
     */
    public void setEncodedPath(String encodedPath) {
        this.encodedPath = encodedPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public List<LatLng> getPolygon() {
        // Decodes only while the cache is null, so the first call does the work and every later
        // call returns the same list instance; changes a caller makes to that list change the
        // zone's polygon.
        if (polygon == null) polygon = PolyUtil.decode(encodedPath);
        return polygon;
    }

    public LatLng getEntryPoint() {
        return entryPoint;
    }

    public void setEntryPoint(LatLng entryPoint) {
        this.entryPoint = entryPoint;
    }

    @Override
    public String toString() {
        // Reads the polygon field directly instead of calling getPolygon, so it prints null until
        // the path has been decoded; entryPoint is left out.
        return "Zone{" +
                "id=" + id +
                ", encodedPath='" + encodedPath + '\'' +
                ", name='" + name + '\'' +
                ", priority=" + priority +
                ", polygon=" + polygon +
                '}';
    }

    /**
     * Built with double-brace initialization, which creates an anonymous ArrayList subclass filled
     * in its initializer. The final modifier fixes only the reference, so the list itself can
     * still be changed with add or remove. Its 42 entries end with a copy of the first vertex.
     */
    public static final List<LatLng> pecsPolygon = new ArrayList<LatLng>() {{
        add(new LatLng(46.062380131849515, 18.126910095214164));
        add(new LatLng(46.068573582478884, 18.127596740722204));
        add(new LatLng(46.077624298859554, 18.162958984374203));
        add(new LatLng(46.0835779080691, 18.17428863525374));
        add(new LatLng(46.089530874855186, 18.17909515380823));
        add(new LatLng(46.102863189252574, 18.17497528076088));
        add(new LatLng(46.110480207403, 18.17840850830019));
        add(new LatLng(46.10762394893785, 18.185274963378806));
        add(new LatLng(46.10476754246358, 18.18733489990203));
        add(new LatLng(46.10595772981476, 18.197634582519058));
        add(new LatLng(46.09262616369949, 18.2206372070308));
        add(new LatLng(46.09667358700519, 18.230593566894257));
        add(new LatLng(46.10571969440035, 18.229563598632645));
        add(new LatLng(46.119999999999806, 18.242266540527364));
        add(new LatLng(46.119762025227864, 18.258059387206924));
        add(new LatLng(46.124997232788175, 18.260805969238188));
        add(new LatLng(46.12142782704905, 18.268702392577516));
        add(new LatLng(46.11809617304302, 18.276598815917747));
        add(new LatLng(46.10881407461886, 18.27728546142579));
        add(new LatLng(46.09786394909223, 18.277628784179363));
        add(new LatLng(46.09482847498739, 18.281233673095006));
        add(new LatLng(46.09774491403968, 18.288100128172722));
        add(new LatLng(46.09429278574149, 18.290589218138585));
        add(new LatLng(46.08893560708522, 18.28964508056514));
        add(new LatLng(46.072086865747124, 18.30209053039446));
        add(new LatLng(46.06791853883061, 18.295910720822988));
        add(new LatLng(46.057675027078965, 18.284237747190776));
        add(new LatLng(46.055590358822954, 18.28226364135572));
        add(new LatLng(46.05511385217194, 18.273594741820183));
        add(new LatLng(46.05279082336523, 18.27385223388558));
        add(new LatLng(46.05213559244467, 18.268959884642022));
        add(new LatLng(46.03330927578472, 18.257458572387048));
        add(new LatLng(46.01894691835783, 18.251707916259114));
        add(new LatLng(46.01823168270127, 18.234198455809903));
        add(new LatLng(46.0241916971502, 18.210852508544583));
        add(new LatLng(46.031223687851906, 18.205359344482048));
        add(new LatLng(46.04528498554763, 18.202956085204352));
        add(new LatLng(46.05219515921301, 18.17617691039973));
        add(new LatLng(46.05743678326169, 18.164847259521093));
        add(new LatLng(46.058508872344994, 18.127940063475776));
        add(new LatLng(46.060295641228834, 18.127167587279565));
        add(new LatLng(46.062380131849515, 18.126910095214164));
    }};
    /**
     * Same pattern as above: 17 entries, with the last repeating the first.
     */
    public static final List<LatLng> pecsDowntownPolygon = new ArrayList<LatLng>() {{
        add(new LatLng(46.07927648981639, 18.220615749359883));
        add(new LatLng(46.08100305092572, 18.23239601135298));
        add(new LatLng(46.08015466127015, 18.234949474335192));
        add(new LatLng(46.07954440801264, 18.23529279708966));
        add(new LatLng(46.079648598071365, 18.236537342072143));
        add(new LatLng(46.07891926353108, 18.236966495514782));
        add(new LatLng(46.07753498983094, 18.239198093415244));
        add(new LatLng(46.07546595687119, 18.240421180725907));
        add(new LatLng(46.074706795828206, 18.240828876495826));
        add(new LatLng(46.07420068266446, 18.237374191284704));
        add(new LatLng(46.07388808103854, 18.23473489761432));
        add(new LatLng(46.072920493354644, 18.230035667419816));
        add(new LatLng(46.0721761835925, 18.224456672669113));
        add(new LatLng(46.07329264447114, 18.22153842926061));
        add(new LatLng(46.0747812238434, 18.220680122376233));
        add(new LatLng(46.077475450398424, 18.220401172638113));
        add(new LatLng(46.07927648981639, 18.220615749359883));
    }};
    /**
     * Same pattern as above: 15 entries, with the last repeating the first.
     */
    public static final List<LatLng> kovagoszolosPolygon = new ArrayList<LatLng>() {{
        add(new LatLng(46.066906183357666, 18.111718063355376));
        add(new LatLng(46.066906183357666, 18.125708465576214));
        add(new LatLng(46.07756475952404, 18.128283386231143));
        add(new LatLng(46.08351837515785, 18.138926391601743));
        add(new LatLng(46.088637970791765, 18.135750656128735));
        add(new LatLng(46.09280473275594, 18.12287605285678));
        add(new LatLng(46.09107854099105, 18.118498687744925));
        add(new LatLng(46.08988803243395, 18.11798370361412));
        add(new LatLng(46.08554245812915, 18.116352920532634));
        add(new LatLng(46.08292304250327, 18.11832702636769));
        add(new LatLng(46.07911276138979, 18.11549461364826));
        add(new LatLng(46.07333730243714, 18.112490539551587));
        add(new LatLng(46.071729592917706, 18.108370666504236));
        add(new LatLng(46.06940726315213, 18.10931480407768));
        add(new LatLng(46.066906183357666, 18.111718063355376));
    }};
}
