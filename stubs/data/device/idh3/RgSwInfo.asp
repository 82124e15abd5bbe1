<html><head><title>Software</title></head><body><table>
<tr bgcolor="#cccccc"><td>Power Supply Model</td><td>ALPHA XM2</td></tr>
<tr class="asNormal"><td>Output Voltage</td><td>88.1</td></tr>
<tr class="asNormal"><td>Output Current</td><td>6.3</td></tr>
</table></body></html>
