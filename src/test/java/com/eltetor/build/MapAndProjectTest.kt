package com.eltetor.build

import com.eltetor.build.entities.event.RefreshBean
import com.eltetor.build.fragment.MapFragment
import com.eltetor.build.utils.Constant
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MapAndProjectTest {
    private fun find(o: Any?, depth: Int, path: String, seen: MutableSet<Any>) {
        if (o == null || depth > 5 || !seen.add(o)) return
        var c: Class<*>? = o.javaClass
        if (c!!.name.startsWith("java.") || c.name.startsWith("android.") || c.isPrimitive) return
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (java.lang.reflect.Modifier.isStatic(f.modifiers) || f.type.isPrimitive) continue
                try { f.isAccessible = true } catch (e: Exception) { continue }
                val v = try { f.get(o) } catch (e: Exception) { null } ?: continue
                if (v is com.amap.api.maps.AMap.OnMarkerClickListener || v.javaClass.interfaces.any { it.name.contains("OnMarkerClick") }) println("FOUND $path.${f.name} ${v.javaClass}")
                if (v is Collection<*>) v.forEach { e -> if (e is com.amap.api.maps.AMap.OnMarkerClickListener) println("FOUND in list $path.${f.name}") }
                find(v, depth + 1, "$path.${f.name}", seen)
            }
            c = c.superclass
        }
    }

    @Test
    fun explore() {
        val home = AppHarness.home()
        val map = home.supportFragmentManager.fragments.filterIsInstance<MapFragment>().first()
        println("map=" + map.map + " projects=" + Constant.netProjects.size)
        println("screen markers " + map.map?.mapScreenMarkers?.size)
        EventBus.getDefault().post(RefreshBean())
        AppHarness.waitFor(1000) { false }
        val ms = map.map?.mapScreenMarkers
        println("screen markers after " + ms?.size + " " + ms?.map { (it.`object` as? com.eltetor.build.entities.netbean.NetProjectBean)?.name + "@" + it.position })
        find(map.map, 0, "map", HashSet())
    }
}
