<html><body>
<img src="tmp/gramet_test.png" alt="gramet">
</body></html>
