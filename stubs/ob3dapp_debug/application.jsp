<?xml version="1.0"?>
<!-- Stand-in descriptor that the stand-in portal serves for webapp.OB3DWebStarter -->
<application name="Online Boxing 3D">
	<main class="StandInApp" wmArgs="-Djava.library.path=%APP_DIR -Xmx256m" args="debug 450x300"/>
	<docbase url="http://app-portal.example/jars"/>
	<jars>
		<jar name="ob3d_webapp_version_1.jar" size="1"/>
		<jar name="ob3d-natives_webapp_version_1.jar" size="1"/>
	</jars>
</application>
